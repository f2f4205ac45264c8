/*
 * Moves the selected row down one place, and the selection follows it.
 */
package ch.talterio.jastine.table;

import ch.talterio.jastine.model.TableElement;

/** Schiebt die markierte Zeile eine Position nach unten. */
public class MoveRowDownOp extends TableOp {

	private MoveRowDownOp() {
		super("_tableSelection.actionMoveDown");
	}

	@Override
	protected boolean canApply(TableElement table, int row) {
		// With 3 rows, only rows 0 and 1 can move down.
		return row >= 0 && row < table.getRowCount() - 1;
	}

	@Override
	protected int apply(TableElement table, int row) {
		table.moveRowDown(row);
		return row + 1;
	}
}
