package ch.talterio.jastine.table;

import ch.talterio.jastine.model.TableElement;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Zeilenoperation auf dem aktiven Tabellenraster (TableGrid.getActive()); nur frei, solange sie dort möglich ist.
 * Ändert das Modell, baut das Raster nach und setzt den Fokus in die betroffene Zeile.
 */
public abstract class TableOp extends MenuAction {

	private static final List<TableOp> ops = new CopyOnWriteArrayList<>();

	protected TableOp(String key) {
		super(key);
		ops.add(this);
		update();
	}

	/** Freigabe aller Operationen nach einem Wechsel von Raster oder Zeile. */
	static void updateAll() {
		for (TableOp op : ops) {
			op.update();
		}
	}

	private void update() {
		TableGrid grid = TableGrid.getActive();
		setEnabled(grid != null && canApply(grid.getTable(), grid.getSelectedRow()));
	}

	/** @param row markierte Zeile, -1 wenn keine */
	protected abstract boolean canApply(TableElement table, int row);

	/** Führt die Operation aus; @return die danach zu markierende Zeile */
	protected abstract int apply(TableElement table, int row);

	@Override
	protected void execute(ActionEvent e) {
		TableGrid grid = TableGrid.getActive();
		if (grid != null && canApply(grid.getTable(), grid.getSelectedRow())) {
			int row = apply(grid.getTable(), grid.getSelectedRow());
			grid.sync();
			grid.focusRow(row);
		}
	}
}
