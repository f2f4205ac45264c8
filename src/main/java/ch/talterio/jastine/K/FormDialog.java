package ch.talterio.jastine.K;

import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.table.AddRowOp;
import ch.talterio.jastine.table.DeleteRowOp;
import ch.talterio.jastine.table.InsertRowOp;
import ch.talterio.jastine.table.MoveRowDownOp;
import ch.talterio.jastine.table.MoveRowUpOp;
import ch.talterio.jastine.table.TableGrid;
import ch.talterio.jastine.table.TableOp;
import ch.talterio.jastine.view.FormView;
import ch.talterio.jfw.actions.ActionFactory;
import ch.talterio.jfw.ui.ActionButton;
import ch.talterio.jfw.ui.AppDialog;
import ch.talterio.jfw.ui.AppScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog zum Bearbeiten eines Formularteils (Workflow.openTableDialog): eine Tabelle als Raster mit den
 * Zeilenoperationen oder die Felder eines Behälters. Eingaben gehen wie auf der Seite direkt ins Modell.
 */
public class FormDialog extends AppDialog {

	/**
	 * Offsets from the owner's top-left corner; both zero means centred.
	 */
	private final int left;
	private final int top;

	/**
	 * @param form die Tabelle (bei viewType "TABLE" gezeigt)
	 * @param rowData Eintrag des Formulars, aus dem der Dialog kommt (Titel), darf null sein
	 * @param formData Behälter, dessen Felder gezeigt werden, wenn keine Tabelle gezeigt wird
	 * @param viewName Titel des Dialogs, null = Titel aus Eintrag und Tabelle
	 * @param left Abstand vom linken Rand des Besitzers (0 = zentriert)
	 * @param top Abstand vom oberen Rand des Besitzers (0 = zentriert)
	 * @param viewType "TABLE": die Tabelle form zeigen
	 * @param row Zeile (ab 1) der Zelle, die zuerst den Fokus erhält
	 * @param column Spalte (ab 1) dieser Zelle
	 */
	public FormDialog(Window owner, TableElement form, DeclarationEntry rowData, ElementContainer formData,
			String viewName, int left, int top, String viewType, int row, int column) {
		// The title is needed before super runs, hence the static helper.
		super(owner, title(form, rowData, viewName), true);
		this.left = left;
		this.top = top;
		build(form, formData, viewType, row, column);
	}

	private static String title(TableElement form, DeclarationEntry rowData, String viewName) {
		if (viewName != null) {
			return viewName;
		}
		String table = form == null ? "" : form.getLabel();
		// An entry title "A" and a table label "B" give "A – B". An empty or missing table label
		// leaves only the entry title.
		return rowData == null ? table : rowData.getTitle() + (table.isEmpty() ? "" : " – " + table);
	}

	private void build(TableElement form, ElementContainer formData, String viewType, int row, int column) {
		FormView view = new FormView();
		// The table is shown when requested, or when there is no container to show instead.
		if (form != null && ("TABLE".equals(viewType) || formData == null)) {
			JComponent grid = view.addElement(form);
			// Row and column arrive 1-based while the grid counts from 0. Focus is set after the
			// dialog is built.
			SwingUtilities.invokeLater(() -> ((TableGrid) grid).focusCell(row - 1, column - 1));
			// der Dialog ist modal: die Zeilenoperationen als eigene Knöpfe, der Fokus bleibt in der Tabelle
			JPanel rowButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			for (Class<? extends TableOp> op : List.of(AddRowOp.class, InsertRowOp.class, DeleteRowOp.class,
					MoveRowUpOp.class, MoveRowDownOp.class)) {
				ActionButton button = new ActionButton(ActionFactory.get(op));
				button.setFocusable(false);
				rowButtons.add(button);
			}
			getContentPane().add(rowButtons, BorderLayout.NORTH);
		} else if (formData != null) {
			for (ElementContainer element : formData.getElements()) {
				view.addElement(element);
			}
		}
		AppScrollPane scroll = new AppScrollPane(view);
		getContentPane().add(scroll, BorderLayout.CENTER);
		setButtons(OK);
		pack();
		Dimension size = getSize();
		// Packed size plus 20 pixels of margin, capped at 900 × 650. For example, a packed 1000 ×
		// 400 becomes 900 × 420.
		setSize(Math.min(size.width + 20, 900), Math.min(size.height + 20, 650));
	}

	/** Mit left/top liegt der Dialog an dieser Stelle über dem Besitzer, sonst zentriert. */
	@Override
	public void setLocationRelativeTo(Component c) {
		// Applies when either offset is positive. With left 0 and top 50, the dialog sits at the
		// owner's x, 50 pixels below its top.
		if (c != null && (left > 0 || top > 0)) {
			setLocation(c.getX() + left, c.getY() + top);
		} else {
			super.setLocationRelativeTo(c);
		}
	}
}
