/*
 * Deletes the selected row; enabled only while a row is selected.
 */
package ch.talterio.jastine.table;

import ch.talterio.jastine.model.TableElement;

/** Löscht die markierte Zeile. */
public class DeleteRowOp extends TableOp {

	private DeleteRowOp() {
		super("_tableSelection.actionDelete");
	}

	@Override
	protected boolean canApply(TableElement table, int row) {
		return row >= 0;
	}

	@Override
	protected int apply(TableElement table, int row) {
		table.removeRow(row);
		// Deleting row 2 of 3 selects min(2, 1) = 1. Deleting the only row gives -1, meaning no
		// selection.
		return Math.min(row, table.getRowCount() - 1);
	}
}
