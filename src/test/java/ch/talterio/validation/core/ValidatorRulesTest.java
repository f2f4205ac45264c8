/*
 * Checks that the validator flags values that break schema rules: dates out of range, codes
 * missing from a list, and numbers below a minimum. Each assertion changes one field of a shared
 * model and then runs a full validation through errorOf, so it sees the state after the latest
 * change.
 */
package ch.talterio.validation.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.ModelFactory;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.pub.tg.nat.form.TaxFormData;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

/** Regeln aus dem Schema: Datumsbereich, Codelisten, Zahlen. */
class ValidatorRulesTest {

	/**
	 * Sets the model on every call because the validator is a single shared instance. Returns the
	 * first error whose name matches the field, or null when that field has none.
	 */
	private static ValidationError errorOf(DataModel model, String field) {
		Validator.getInstance().setModel(model);
		Validator.getInstance().validate();
		for (ValidationError e : Validator.getInstance().getErrors()) {
			if (field.equals(e.getName())) {
				return e;
			}
		}
		return null;
	}

	@Test
	void valuesOutsideTheirRangeOrListAreErrors() throws Exception {
		DataModel model = ModelFactory.getInstance().createModel();
		TaxFormData data = new TaxFormData(model);
		SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");

		// A date in 2014 lies above the allowed range and one in 1850 below it, giving MAX and
		// MIN; 1970 lies inside the range and gives no error.
		data.setBirthDate(date.parse("01.01.2014"));
		assertEquals(ValidationError.Rule.MAX, errorOf(model, "MDT_DGeburtsdatum").getRule());
		data.setBirthDate(date.parse("01.01.1850"));
		assertEquals(ValidationError.Rule.MIN, errorOf(model, "MDT_DGeburtsdatum").getRule());
		data.setBirthDate(date.parse("01.01.1970"));
		assertNull(errorOf(model, "MDT_DGeburtsdatum"));

		// 99 is not in the civil-status code list, so it gives CODE; 1 is in the list and gives no
		// error.
		data.setCivilStatusCode(99);
		assertEquals(ValidationError.Rule.CODE, errorOf(model, "MDT_NZivilstandEx").getRule());
		data.setCivilStatusCode(1);
		assertNull(errorOf(model, "MDT_NZivilstandEx"));

		((ValueElement) model.get("HA2_NLohn")).setValue(-5d);
		// A negative wage breaks the field's minimum.
		assertEquals(ValidationError.Rule.MIN, errorOf(model, "HA2_NLohn").getRule());
	}
}
