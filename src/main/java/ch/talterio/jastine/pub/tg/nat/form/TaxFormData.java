/*
 * Presents taxpayer, spouse, employment and transmission fields of a DataModel as typed properties
 * for the TaxUser, EmployeeUser and FurtherInfoPage interfaces. Every getter and setter passes a
 * fixed item id to one shared ElementAccessor. As a result, values live only in the model's
 * StaticElements group: a missing field reads as 0 or null, and writes to it are ignored. Integers
 * are stored as Double and read back truncated to int, while dates are held as DateValue and
 * converted to java.util.Date on request.
 */
package ch.talterio.jastine.pub.tg.nat.form;

import ch.talterio.common.data.EmployeeUser;
import ch.talterio.common.data.FurtherInfoPage;
import ch.talterio.common.data.TaxUser;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.types.date.DateValue;

import java.util.Date;

public class TaxFormData implements TaxUser, EmployeeUser, FurtherInfoPage {

    /**
     * Created once in the constructor over the given model; every property goes through it, so
     * this object caches no values.
     */
    ElementAccessor store;

    public TaxFormData(DataModel tree) {
        store = new ElementAccessor(tree);
    }

    public DateValue getTransmission() {
        // Returns null when the field is missing and throws ClassCastException when the field is
        // not a date element.
        return store.getDate("MDT_DTransmission");
    }

    public void setTransmission(DateValue transmission) {
        // Like every setter here, this passes false as the second argument of setValue.
        store.setValue("MDT_DTransmission", transmission);
    }

    public String getTransmissionHash() {
        return store.getText("MDT_CTransmissionHash");
    }

    public void setTransmissionHash(String transmissionHash) {
        store.setValue("MDT_CTransmissionHash", transmissionHash);
    }

    public String getTransactionNumber() {
        return store.getText("MDT_CTransaktionsNummer");
    }

    public void setTransactionNumber(String transactionNr) {
        store.setValue("MDT_CTransaktionsNummer", transactionNr);
    }

    public String getEmployer() {
        return store.getText("MDT_CArbeitgeber");
    }

    public void setEmployer(String employer) {
        store.setValue("MDT_CArbeitgeber", employer);
    }

    @Override
	public String getSpouseEmployer() {
        return store.getText("MDT_CArbeitgeberEhep");
    }

    public void setSpouseEmployer(String employer) {
        store.setValue("MDT_CArbeitgeberEhep", employer);
    }

    public String getWorkplace() {
        return store.getText("MDT_CArbeitsort");
    }

    public void setWorkplace(String arbeitsort) {
        store.setValue("MDT_CArbeitsort", arbeitsort);
    }

    @Override
	public String getSpouseWorkplace() {
        return store.getText("MDT_CArbeitsortEhep");
    }

    public void setSpouseWorkplace(String employerPlace) {
        store.setValue("MDT_CArbeitsortEhep", employerPlace);
    }

    public String getOccupation() {
        return store.getText("MDT_CBeruf");
    }

    public void setOccupation(String occupation) {
        store.setValue("MDT_CBeruf", occupation);
    }

    @Override
	public String getSpouseOccupation() {
        return store.getText("MDT_CBerufEhep");
    }

    public void setSpouseOccupation(String occupation) {
        store.setValue("MDT_CBerufEhep", occupation);
    }

    public DateValue getBirthDateRaw() {
        return store.getDate("MDT_DGeburtsdatum");
    }

    /**
     * Null when no birth date element exists; otherwise the stored DateValue's time as a
     * java.util.Date.
     */
    public Date getBirthDate() {
        DateValue date = getBirthDateRaw();
        return date == null ? null : date.getTime();
    }

    @Override
	public void setBirthDate(Object data) {
        // Accepts any object and stores the DateValue produced by SystemTools.toDateValue, so
        // callers need not convert first.
        store.setValue("MDT_DGeburtsdatum", SystemTools.toDateValue(data));
    }

    public DateValue getSpouseBirthDateRaw() {
        return store.getDate("MDT_DGeburtsdatumEhep");
    }

    public Date getSpouseBirthDate() {
        DateValue date = getSpouseBirthDateRaw();
        return date == null ? null : date.getTime();
    }

    /**
     * Uses the same conversion as setBirthDate but writes the spouse's date field.
     */
    public void setSpouseBirthDate(Object data) {
        store.setValue("MDT_DGeburtsdatumEhep", SystemTools.toDateValue(data));
    }

    public int getMunicipalityNumber() {
        return store.getInt("MDT_NKantGemeindeNr");
    }

    public void setMunicipalityNumber(int municipalityNumber) {
        // Stored as a Double because getInt reads the number back and casts it; for example, 4566
        // is stored as 4566.0 and read back as 4566.
        store.setValue("MDT_NKantGemeindeNr", new Double(municipalityNumber));
    }

    /**
     * Only a text getter exists for the municipality name; the numeric municipality number is a
     * separate field with its own accessors.
     */
    public String getMunicipality() {
        return store.getText("MDT_CGemeinde");
    }

    public int getDenominationCode() {
        return store.getInt("MDT_NKonfession");
    }

    /**
     * The denomination text comes from a separate field from the numeric code, and this class has
     * no setter for it.
     */
    public String getDenomination() {
        return store.getText("MDT_CKonfession");
    }

    public void setDenominationCode(int denominationCode) {
        store.setValue("MDT_NKonfession", new Double(denominationCode));
    }

    public int getSpouseDenominationCode() {
        return store.getInt("MDT_NKonfessionEhep");
    }

    public String getSpouseDenomination() {
        return store.getText("MDT_CKonfessionEhep");
    }

    public void setSpouseDenominationCode(int denominationCodeEhep) {
        store.setValue("MDT_NKonfessionEhep", new Double(denominationCodeEhep));
    }

    public String getName() {
        return store.getText("MDT_CName");
    }

    public void setName(String name) {
        store.setValue("MDT_CName", name);
    }

    @Override
	public String getSpouseName() {
        return store.getText("MDT_CNameEhep");
    }

    public void setSpouseName(String name) {
        store.setValue("MDT_CNameEhep", name);
    }

    public String getCity() {
        return store.getText("MDT_COrt");
    }

    public void setCity(String city) {
        store.setValue("MDT_COrt", city);
    }

    public String getZipCode() {
        return store.getText("MDT_CPlz");
    }

    public void setZipCode(String plz) {
        store.setValue("MDT_CPlz", plz);
    }

    public String getRegistrationNumber() {
        return store.getText("MDT_CRegNr");
    }

    public void setRegistrationNumber(String regNr) {
        store.setValue("MDT_CRegNr", regNr);
    }

    public int getSupplementaryBenefit() {
        return store.getInt("MDT_NErgaenzungsLeistung");
    }

    public void setSupplementaryBenefit(int erganzungsLeistung) {
        store.setValue("MDT_NErgaenzungsLeistung", new Double(erganzungsLeistung));
    }

    @Override
	public int getSpouseSupplementaryBenefit() {
        return store.getInt("MDT_NErgaenzungsLeistungEhep");
    }

    public void setSpouseSupplementaryBenefit(int ergaenzungsLeistungEhep) {
        store.setValue("MDT_NErgaenzungsLeistungEhep", new Double(ergaenzungsLeistungEhep));
    }

    public String getStreet() {
        return store.getText("MDT_CStrasse");
    }

    public void setStreet(String strasse) {
        store.setValue("MDT_CStrasse", strasse);
    }

    public String getPhoneWork() {
        return store.getText("MDT_CTelefonG");
    }

    public void setPhoneWork(String telefonG) {
        store.setValue("MDT_CTelefonG", telefonG);
    }

    @Override
	public String getSpousePhoneWork() {
        return store.getText("MDT_CTelefonGEhep");
    }

    public void setSpousePhoneWork(String telefonGEhep) {
        store.setValue("MDT_CTelefonGEhep", telefonGEhep);
    }

    public String getSpousePhoneHome() {
        return store.getText("MDT_CTelefonPEhep");
    }

    public void setSpousePhoneHome(String telefonPEhep) {
        store.setValue("MDT_CTelefonPEhep", telefonPEhep);
    }

    public String getPhoneHome() {
        return store.getText("MDT_CTelefonP");
    }

    public void setPhoneHome(String telefonP) {
        store.setValue("MDT_CTelefonP", telefonP);
    }

    public String getEmail() {
        return store.getText("MDT_CEmail");
    }

    public void setEmail(String email) {
        store.setValue("MDT_CEmail", email);
    }

    public String getFirstName() {
        return store.getText("MDT_CVorname");
    }

    public void setFirstName(String vorname) {
        store.setValue("MDT_CVorname", vorname);
    }

    public String getSpouseFirstName() {
        return store.getText("MDT_CVornameEhep");
    }

    public void setSpouseFirstName(String vornameEhep) {
        store.setValue("MDT_CVornameEhep", vornameEhep);
    }

    public int getCivilStatusCode() {
        return store.getInt("MDT_NZivilstandEx");
    }

    /**
     * The civil status text is read from its own field, separate from the numeric code in
     * MDT_NZivilstandEx, and this class has no setter for it.
     */
    public String getCivilStatus() {
        String text = store.getText("MDT_CZivilstand");
        return text;
    }

    public void setCivilStatusCode(int zivilstand) {
        store.setValue("MDT_NZivilstandEx", new Double(zivilstand));
    }

    public String getAddition() {
        return store.getText("MDT_CZusatz");
    }

    public void setAddition(String zusatz) {
        store.setValue("MDT_CZusatz", zusatz);
    }

    /**
     * These two pillar 2 fields are write-only here: no getter in this class reads them, and their
     * ids carry the HA3 prefix rather than MDT.
     */
    public void setPillar2Contribution(int value) {
        store.setValue("HA3_CBSaeule2", new Double(value));
    }

    public void setPillar2ContributionWoman(int value) {
        store.setValue("HA3_CBSaeule2Frau", new Double(value));
    }

    /**
     * The flag is kept as a number, so a stored 1.0 reads back as 1 and any fraction is dropped.
     */
    public int getFirstFlag() {
    	return store.getInt("MDT_BFirst");
    }
    
    public void setFirstFlag(int value) {
        store.setValue("MDT_BFirst", new Double(value));
    }

    /**
     * True only for exactly 2.0 or 6.0; any other value, such as 2.5 or 3.0, gives false. The code
     * is passed in by the caller rather than read from the model.
     */
    public boolean requiresSpouseData(double code) {
        return code == 2.0 || code == 6.0;
    }
}
