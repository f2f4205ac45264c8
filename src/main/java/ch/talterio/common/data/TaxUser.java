package ch.talterio.common.data;

/** Personalien der steuerpflichtigen Personen. */
public interface TaxUser {

	/** Geburtsdatum (Date, DateValue oder Text dd.MM.yyyy; leer = null). */
	void setBirthDate(Object date);

	String getSpouseName();
}
