package ch.talterio.validation.core;

import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.FormType;
import ch.talterio.jastine.model.RowElement;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.model.ValueFormatter;
import ch.talterio.jfw.Messages;

/**
 * Verletzte Regel eines Felds. Die Id ist stabil: Position des Felds im Schema, Zeile (ab 1, 0 ausserhalb
 * von Tabellen) und Regel, dezimal als PPPRRRRr (id = position * 100000 + (zeile + 1) * 10 + regel).
 */
public class ValidationError {

	/** Die Regeln mit dem Schlüssel ihrer Meldung (Zahl / Datum). */
	public enum Rule {
		REQUIRED("_FeldDarfNichtLeerSein", "_FeldDarfNichtLeerSein"),
		TYPE("_valUngueltig", "_valUngueltig"),
		MIN("_valZuKlein", "_DatumGroesserAls"),
		MAX("_valZuGross", "_DatumKleinerAls"),
		CODE("_valCodeUnbekannt", "_valCodeUnbekannt");

		private final String key;
		private final String dateKey;

		Rule(String key, String dateKey) {
			this.key = key;
			this.dateKey = dateKey;
		}
	}

	private final int position;
	private final int row;
	private final Rule rule;

	ValidationError(int position, int row, Rule rule) {
		this.position = position;
		this.row = row;
		this.rule = rule;
	}

	/** Der Fehler zur Id; null, wenn die Id zu keinem Feld und keiner Regel des Schemas passt. */
	public static ValidationError forId(int id) {
		int position = id / 100000;
		int row = id / 10 % 10000 - 1;
		int rule = id % 10;
		if (id < 0 || position >= Validator.getInstance().getFieldCount() || rule >= Rule.values().length
				|| (row >= 0) != (Validator.getInstance().getField(position).getParent() instanceof RowElement)) {
			return null;
		}
		return new ValidationError(position, row, Rule.values()[rule]);
	}

	public int getId() {
		return position * 100000 + (row + 1) * 10 + rule.ordinal();
	}

	public Rule getRule() {
		return rule;
	}

	/** Feld im Schema (Vorlage mit Name, Typ, Beschriftung, Grenzen). */
	private ValueElement getDefinition() {
		return Validator.getInstance().getField(position);
	}

	/** Name des Felds, z.B. "MDT_CName". */
	public String getName() {
		return getDefinition().getName();
	}

	/** Zeile (ab 0) bei Feldern in Tabellenzeilen, sonst -1. */
	public int getRow() {
		return row;
	}

	/** Name der Tabelle bei Feldern in Tabellenzeilen, sonst null. */
	public String getTableName() {
		return row < 0 ? null : getTable().getName();
	}

	private TableElement getTable() {
		return ((RowElement) getDefinition().getParent()).getTable();
	}

	/**
	 * Code des Formulars mit dem Feld (Zeilenformular, z.B. KD) oder seiner Tabelle (z.B. HA);
	 * null bei Feldern ausserhalb der Formulare (Personalien).
	 */
	public String getFormCode() {
		String code = null;
		for (FormType type : getDefinition().getModel().getStructure().getFormTypes()) {
			if (type.getFields().contains(getName())) {
				return type.getCode();
			}
			if (code == null && row >= 0 && type.getFields().contains(getTableName())) {
				code = type.getCode();
			}
		}
		return code;
	}

	/** Das Feld im Datenmodell des Validators; null, wenn es (die Zeile) dort nicht gibt. */
	public ValueElement getElement() {
		DataModel model = Validator.getInstance().getModel();
		ElementContainer parent = model;
		if (model != null && row >= 0) {
			TableElement table = (TableElement) model.get(getTableName());
			parent = table != null && row < table.getRowCount() ? table.getRowAt(row) : null;
		}
		return parent == null ? null : (ValueElement) parent.get(getName());
	}

	/** Meldung auf Deutsch, z.B. "Das Feld «Name» darf nicht leer sein." */
	public String getMessage() {
		ValueElement field = getDefinition();
		String label = row < 0 ? field.getLabel() : getTable().getLabel() + " Nr. " + (row + 1) + ": " + field.getLabel();
		boolean date = ValueElement.DATE.equals(field.getType());
		Double limit = rule == Rule.MIN ? Validator.getMin(field) : rule == Rule.MAX ? field.getMax() : null;
		String text = limit == null ? null
				: date ? String.valueOf(limit.intValue()) : ValueFormatter.format(limit, Messages.getInstance().getLocale());
		return Messages.getInstance().format(date ? rule.dateKey : rule.key, label, text);
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
