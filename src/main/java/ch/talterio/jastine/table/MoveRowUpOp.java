package ch.talterio.jastine.table;

import ch.talterio.jastine.model.TableElement;

/** Schiebt die markierte Zeile eine Position nach oben (Delegat von MoveUpAction). */
public class MoveRowUpOp extends TableOp {

	private MoveRowUpOp() {
		super("_tableSelection.actionMoveUp");
	}

	@Override
	protected boolean canApply(TableElement table, int row) {
		// Row 0 is already at the top, so there is nothing to swap it with.
		return row > 0;
	}

	@Override
	protected int apply(TableElement table, int row) {
		table.moveRowUp(row);
		// The selection follows the moved row to its new index.
		return row - 1;
	}
}
