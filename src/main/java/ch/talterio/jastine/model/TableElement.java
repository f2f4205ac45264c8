package ch.talterio.jastine.model;

import java.util.List;
import java.util.function.Supplier;

/** Tabelle: ihre Kinder sind Zeilen mit den Feldern aus dem Schema. */
public class TableElement extends GroupElement {

	private final String label;
	private final Supplier<RowElement> rowFactory;
	/** Anzahl Spalten: die ersten Felder jeder Zeile (die übrigen gehören zu Zeilenformularen). */
	int columnCount;

	public TableElement(String name, String label, Supplier<RowElement> rowFactory) {
		super(name);
		this.label = label;
		this.rowFactory = rowFactory;
	}

	public String getLabel() {
		return label;
	}

	/** Die Spalten: die Spaltenfelder einer neuen, nicht eingefügten Zeile (Namen, Typen, Beschriftungen). */
	public List<ElementContainer> getColumns() {
		return rowFactory.get().getElements().subList(0, columnCount);
	}

	public int getRowCount() {
		return children.size();
	}

	public RowElement getRowAt(int index) {
		return (RowElement) children.get(index);
	}

	public int indexOf(RowElement row) {
		return children.indexOf(row);
	}

	/** Hängt eine leere Zeile an. */
	public RowElement addRow() {
		return insertRow(children.size());
	}

	/** Fügt eine leere Zeile an der Position index ein. */
	public RowElement insertRow(int index) {
		RowElement row = rowFactory.get();
		insert(index, row);
		fireChanged();
		return row;
	}

	public void removeRow(int index) {
		remove(index);
		fireChanged();
	}

	/** Schiebt die Zeile index eine Position nach oben; false, wenn sie schon oben ist. */
	public boolean moveRowUp(int index) {
		if (index <= 0 || index >= children.size()) {
			return false;
		}
		insert(index - 1, remove(index));
		fireChanged();
		return true;
	}

	public boolean moveRowDown(int index) {
		return moveRowUp(index + 1);
	}

	@Override
	void reset() {
		while (!children.isEmpty()) {
			remove(0);
		}
	}
}
