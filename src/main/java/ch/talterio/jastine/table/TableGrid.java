package ch.talterio.jastine.table;

import ch.talterio.jastine.form.view.cell.FormCell;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.RowElement;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.view.FormView;
import ch.talterio.jfw.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Raster einer Tabelle: Kopfzeile mit den Spalten, je Zeile Nummer und eine Zelle je Spalte.
 * Das Raster mit dem Fokus (oder zuletzt mit ihm) ist das aktive; auf ihm und seiner markierten
 * Zeile arbeiten die Zeilenoperationen (TableOp).
 */
public class TableGrid extends JPanel {

	private static TableGrid active;

	static {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",
				e -> focusChanged((Component) e.getNewValue()));
	}

	private final TableElement table;
	private final List<RowElement> shown = new ArrayList<>();
	private final List<JLabel> numbers = new ArrayList<>();
	private final List<FormCell[]> cells = new ArrayList<>();
	private int selectedRow = -1;

	public TableGrid(TableElement table) {
		super(new GridBagLayout());
		this.table = table;
		setOpaque(false);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				focusRow(selectedRow >= 0 ? selectedRow : 0);
			}
		});
		build();
	}

	/** Das aktive Raster, null wenn keines. */
	public static TableGrid getActive() {
		return active;
	}

	public TableElement getTable() {
		return table;
	}

	/** Markierte Zeile (ab 0), -1 wenn keine. */
	public int getSelectedRow() {
		return selectedRow;
	}

	/** Baut die Zeilen neu auf, wenn sich die Zeilen der Tabelle geändert haben. */
	public void sync() {
		List<RowElement> rows = new ArrayList<>();
		for (int i = 0; i < table.getRowCount(); i++) {
			rows.add(table.getRowAt(i));
		}
		if (!rows.equals(shown)) {
			build();
			selectedRow = Math.min(selectedRow, shown.size() - 1);
			FormView view = (FormView) SwingUtilities.getAncestorOfClass(FormView.class, this);
			if (view != null) {
				view.setZoom(view.getZoom());
			}
			updateView();
		}
	}

	private void build() {
		removeAll();
		shown.clear();
		numbers.clear();
		cells.clear();
		List<ElementContainer> columns = table.getColumns();
		add(header(Messages.getInstance().getText("_tabelleNr")), cell(0, 0));
		for (int c = 0; c < columns.size(); c++) {
			add(header(((ValueElement) columns.get(c)).getLabel()), cell(c + 1, 0));
		}
		// Füller rechts: die Spalten bleiben links
		add(new JLabel(), new GridBagConstraints(columns.size() + 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		for (int r = 0; r < table.getRowCount(); r++) {
			RowElement row = table.getRowAt(r);
			shown.add(row);
			JLabel number = new JLabel(String.valueOf(r + 1), SwingConstants.RIGHT);
			number.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 4));
			final int index = r;
			number.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					focusRow(index);
				}
			});
			numbers.add(number);
			add(number, cell(0, r + 1));
			FormCell[] rowCells = new FormCell[columns.size()];
			for (int c = 0; c < columns.size(); c++) {
				ValueElement element = (ValueElement) row.get(columns.get(c).getName());
				rowCells[c] = new FormCell(element, ValueElement.TEXT.equals(element.getType()) ? 14 : 9);
				add(rowCells[c], cell(c + 1, r + 1));
			}
			cells.add(rowCells);
		}
		if (shown.isEmpty()) {
			JLabel empty = new JLabel(Messages.getInstance().getText("_tabelleLeer"));
			empty.setFont(empty.getFont().deriveFont(Font.ITALIC));
			add(empty, new GridBagConstraints(0, 1, columns.size() + 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		}
		// leer: das Raster selbst nimmt den Fokus (für "Zeile anfügen")
		setFocusable(shown.isEmpty());
		updateView();
		revalidate();
		repaint();
	}

	private static JLabel header(String text) {
		JLabel label = new JLabel(text);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		return label;
	}

	private static GridBagConstraints cell(int x, int y) {
		return new GridBagConstraints(x, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(1, 1, 1, 5), 0, 0);
	}

	/** Rahmen (aktiv: in der Markierungsfarbe) und markierte Zeilennummer. */
	private void updateView() {
		Color selection = UIManager.getColor("List.selectionBackground");
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(active == this ? selection : Color.LIGHT_GRAY, 2),
				BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		for (int i = 0; i < numbers.size(); i++) {
			numbers.get(i).setOpaque(active == this && i == selectedRow);
			numbers.get(i).setBackground(selection);
		}
		repaint();
	}

	/** Setzt den Fokus in die erste Zelle der Zeile row, ohne Zeilen auf das Raster selbst. */
	public void focusRow(int row) {
		focusCell(row, 0);
	}

	/** Setzt den Fokus in die Zelle (row, column), ohne diese Zeile auf das Raster selbst. */
	public void focusCell(int row, int column) {
		if (row >= 0 && row < cells.size() && cells.get(row).length > 0) {
			cells.get(row)[Math.max(0, Math.min(column, cells.get(row).length - 1))].getEditor().requestFocusInWindow();
			activate(this, row);
		} else {
			requestFocusInWindow();
			activate(this, -1);
		}
	}

	private static void activate(TableGrid grid, int row) {
		TableGrid old = active;
		active = grid;
		if (grid != null) {
			grid.selectedRow = row;
			grid.updateView();
		}
		if (old != null && old != grid) {
			old.updateView();
		}
		TableOp.updateAll();
	}

	/** Fokus in einem Raster macht es aktiv, Fokus auf einem anderen Formularfeld keines. */
	private static void focusChanged(Component c) {
		if (c == null) {
			return;
		}
		TableGrid grid = c instanceof TableGrid ? (TableGrid) c
				: (TableGrid) SwingUtilities.getAncestorOfClass(TableGrid.class, c);
		if (grid != null) {
			FormCell cell = (FormCell) SwingUtilities.getAncestorOfClass(FormCell.class, c);
			activate(grid, cell == null ? grid.selectedRow : grid.shown.indexOf(cell.getElement().getParent()));
		} else if (SwingUtilities.getAncestorOfClass(FormView.class, c) != null) {
			activate(null, -1);
		}
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		if (active == this) {
			activate(null, -1);
		}
	}
}
