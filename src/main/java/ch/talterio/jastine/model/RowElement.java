package ch.talterio.jastine.model;

/** Zeile einer Tabelle: ihre Felder. */
public class RowElement extends GroupElement {

	public RowElement(String name) {
		super(name);
	}

	public TableElement getTable() {
		return (TableElement) getParent();
	}

	/** Position in der Tabelle (ab 0), -1 wenn die Zeile entfernt ist. */
	public int getIndex() {
		return getTable() == null ? -1 : getTable().indexOf(this);
	}

	public ValueElement getField(String name) {
		return (ValueElement) get(name);
	}
}
