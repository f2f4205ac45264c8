package ch.talterio.validation.core;

import ch.talterio.common.YearLimits;
import ch.talterio.jastine.model.CodeLists;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.ModelFactory;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jfw.types.date.DateValue;
import ch.talterio.validation.core.ValidationError.Rule;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Prüft die Felder des aktuellen Datenmodells nach den Regeln des Schemas: Pflichtfeld leer, Wert nicht
 * vom Typ des Felds, Wert ausserhalb min/max (bei Datum das Jahr, frühestens YearLimits.getMinYear()),
 * Code nicht in der Codeliste. Je Feld zählt die erste verletzte Regel; Tabellenzeilen ohne Daten zählen nicht.
 */
public class Validator {

	private static Validator instance;

	private DataModel model;
	private final ValidationErrors errors = new ValidationErrors();
	/** Die Felder des Schemas in ihrer Reihenfolge (Tabellenfelder aus einer Musterzeile); Index = Position. */
	private List<ValueElement> fields;
	private final Map<String, Integer> positions = new HashMap<>();

	public static synchronized Validator getInstance() {
		if (instance == null) {
			instance = new Validator();
		}
		return instance;
	}

	public DataModel getModel() {
		return model;
	}

	/** Setzt das zu prüfende Datenmodell (die Fehlerliste bleibt bis zur nächsten Prüfung). */
	public void setModel(DataModel model) {
		this.model = model;
	}

	public ValidationErrors getErrors() {
		return errors;
	}

	/** Prüft alle Felder des Modells und baut die Fehlerliste neu auf. */
	public void validate() {
		errors.clear();
		if (model != null) {
			validate(model, -1);
		}
	}

	private void validate(ElementContainer node, int row) {
		for (ElementContainer child : node.getElements()) {
			if (child instanceof TableElement) {
				TableElement table = (TableElement) child;
				for (int i = 0; i < table.getRowCount(); i++) {
					if (table.getRowAt(i).hasData()) {
						validate(table.getRowAt(i), i);
					}
				}
			} else if (child instanceof ValueElement) {
				Rule rule = check((ValueElement) child);
				Integer position = getPositions().get(child.getName());
				if (rule != null && position != null) {
					errors.add(new ValidationError(position, row, rule));
				}
			} else {
				validate(child, row);
			}
		}
	}

	/** Die erste Regel, die das Feld verletzt; null, wenn es gültig ist. Codes ≤ 0 gelten als leer (keine Auswahl). */
	static Rule check(ValueElement field) {
		String type = field.getType();
		boolean code = ValueElement.CODE.equals(type);
		if (!field.hasData() || code && field.getNumber() <= 0) {
			return field.isRequired() ? Rule.REQUIRED : null;
		}
		if (ValueElement.TEXT.equals(type)) {
			return null;
		}
		Object value = field.getValue();
		double number = value instanceof DateValue
				? ((DateValue) value).getTime().toInstant().atZone(ZoneId.systemDefault()).getYear()
				: ((Number) value).doubleValue();
		if (!Double.isFinite(number) || code && number != Math.rint(number) || ValueElement.FLAG.equals(type) && number != 1) {
			return Rule.TYPE;
		}
		Double min = getMin(field);
		if (min != null && number < min) {
			return Rule.MIN;
		}
		if (field.getMax() != null && number > field.getMax()) {
			return Rule.MAX;
		}
		Map<Integer, String> list = code ? CodeLists.getInstance().getCodeList(field.getCodeList()) : null;
		return list != null && !list.containsKey((int) number) ? Rule.CODE : null;
	}

	/** Untere Grenze: min des Schemas, bei Datum ohne min YearLimits.getMinYear(). */
	static Double getMin(ValueElement field) {
		return field.getMin() == null && ValueElement.DATE.equals(field.getType())
				? Double.valueOf(YearLimits.getMinYear()) : field.getMin();
	}

	int getFieldCount() {
		return getFields().size();
	}

	ValueElement getField(int position) {
		return getFields().get(position);
	}

	private Map<String, Integer> getPositions() {
		getFields();
		return positions;
	}

	private synchronized List<ValueElement> getFields() {
		if (fields == null) {
			fields = new ArrayList<>();
			collect(ModelFactory.getInstance().createModel());
			for (int i = 0; i < fields.size(); i++) {
				positions.put(fields.get(i).getName(), i);
			}
		}
		return fields;
	}

	private void collect(ElementContainer node) {
		for (ElementContainer child : node.getElements()) {
			if (child instanceof TableElement) {
				collect(((TableElement) child).addRow());
			} else if (child instanceof ValueElement) {
				fields.add((ValueElement) child);
			} else {
				collect(child);
			}
		}
	}
}
