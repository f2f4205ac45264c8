package ch.talterio.jastine.model;

import ch.talterio.jfw.tools.SystemTools;

import java.util.Map;
import java.util.Objects;

/**
 * Feld mit einem Wert. Der Typ bestimmt die Form des Werts: text → String, number und code → Double,
 * flag → Integer 0/1 (nie null), date → DateValue (DateElement). Leere Werte sind null.
 */
public class ValueElement extends ElementContainer {

	public static final String TEXT = "text";
	public static final String NUMBER = "number";
	public static final String CODE = "code";
	public static final String FLAG = "flag";
	public static final String DATE = "date";

	private final String type;
	private final String label;
	private final boolean required;
	private final String lawCode;
	private final String codeList;
	private Double min;
	private Double max;
	private Object value;

	public ValueElement(String name, String type, String label, boolean required, String lawCode, String codeList) {
		super(name);
		this.type = type;
		this.label = label;
		this.required = required;
		this.lawCode = lawCode;
		this.codeList = codeList;
		reset();
	}

	public String getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public boolean isRequired() {
		return required;
	}

	/** Gesetzesstelle, z.B. "§ 34 StG". */
	public String getLawCode() {
		return lawCode;
	}

	/** Name der Codeliste (Typ code), sonst null. */
	public String getCodeList() {
		return codeList;
	}

	/** Untere Grenze aus dem Schema (Zahl; bei Datum das Jahr), null wenn keine. */
	public Double getMin() {
		return min;
	}

	/** Obere Grenze aus dem Schema (Zahl; bei Datum das Jahr), null wenn keine. */
	public Double getMax() {
		return max;
	}

	/** Textfeld, das den Text des gewählten Codes erhält (Schema-Attribut text), sonst null. */
	String textField;

	void setRange(Double min, Double max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public Object getValue() {
		return value;
	}

	/** Setzt den Wert und meldet die Änderung dem Datenmodell. */
	public void setValue(Object value) {
		setValue(value, true);
	}

	/** Setzt den Wert (in die Form des Typs gebracht); notify=false: ohne Meldung und ohne Änderungsmarke. */
	public void setValue(Object value, boolean notify) {
		Object converted = convert(value);
		if (!Objects.equals(converted, this.value)) {
			this.value = converted;
			if (textField != null && getParent() != null && getParent().get(textField) instanceof ValueElement) {
				Map<Integer, String> texts = CodeLists.getInstance().getCodeList(codeList);
				((ValueElement) getParent().get(textField)).setValue(converted == null || texts == null ? null
						: texts.get(((Number) converted).intValue()), notify);
			}
			if (notify) {
				fireChanged();
			}
		}
	}

	/** Bringt einen Wert (auch Text) in die Form des Typs. */
	protected Object convert(Object value) {
		if (FLAG.equals(type)) {
			return (int) ValueFormatter.toDouble(value);
		}
		if (value == null || !SystemTools.hasText(value.toString())) {
			return null;
		}
		return TEXT.equals(type) ? value.toString() : (Object) ValueFormatter.toDouble(value);
	}

	@Override
	public boolean hasData() {
		return FLAG.equals(type) ? getNumber() != 0 : value != null;
	}

	@Override
	public void clear() {
		setValue(null);
	}

	@Override
	void reset() {
		value = convert(null);
	}
}
