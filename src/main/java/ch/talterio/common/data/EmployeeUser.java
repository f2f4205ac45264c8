package ch.talterio.common.data;

/** Angaben zur Erwerbstätigkeit (hier der Ehefrau). */
public interface EmployeeUser {

	String getSpouseOccupation();

	String getSpouseEmployer();

	String getSpouseWorkplace();

	String getSpousePhoneWork();
}
