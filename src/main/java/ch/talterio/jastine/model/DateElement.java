package ch.talterio.jastine.model;

import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.types.date.DateValue;

/** Datumsfeld: der Wert ist ein DateValue (aus Date, DateValue oder Text dd.MM.yyyy). */
public class DateElement extends ValueElement {

	public DateElement(String name, String label, boolean required, String lawCode) {
		super(name, DATE, label, required, lawCode, null);
	}

	@Override
	public DateValue getValue() {
		return (DateValue) super.getValue();
	}

	@Override
	protected Object convert(Object value) {
		return SystemTools.toDateValue(value);
	}
}
