/*
 * Inserts an empty row before the selected one; it needs a selected row.
 */
package ch.talterio.jastine.table;

import ch.talterio.jastine.model.TableElement;

/** Fügt eine leere Zeile vor der markierten ein. */
public class InsertRowOp extends TableOp {

	private InsertRowOp() {
		super("_tableSelection.actionInsert");
	}

	@Override
	protected boolean canApply(TableElement table, int row) {
		return row >= 0;
	}

	@Override
	protected int apply(TableElement table, int row) {
		table.insertRow(row);
		// The new row now holds this index, so focus moves into it.
		return row;
	}
}
