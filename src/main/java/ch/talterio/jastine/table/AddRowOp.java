package ch.talterio.jastine.table;

import ch.talterio.jastine.model.TableElement;

/** Hängt eine leere Zeile ans Ende der aktiven Tabelle. */
public class AddRowOp extends TableOp {

	private AddRowOp() {
		super("_tableSelection.actionAdd");
	}

	@Override
	protected boolean canApply(TableElement table, int row) {
		return true;
	}

	@Override
	protected int apply(TableElement table, int row) {
		table.addRow();
		return table.getRowCount() - 1;
	}
}
