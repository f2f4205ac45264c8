/*
 * Exercises form editing in one new declaration shared by all tests: typing into cells, table row
 * actions, the table dialog, a row form opened from a submenu, page and navigation actions,
 * history, zoom, the calculator, deleting a form, the private note and copy and paste. Actions go
 * through act, which performs the action and then drains the event queue twice, so work the action
 * posts itself is done too before the model is read. Fields are found by element name on the
 * current page and typed by setting the text and posting an action event, as Enter would. No test
 * order is declared; most tests begin by opening the form they need.
 */
package ch.talterio.jastine.pub.tg.nat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talterio.actions.AddRowAction;
import ch.talterio.actions.BackAction;
import ch.talterio.actions.CalculatorAction;
import ch.talterio.actions.DeleteFormAction;
import ch.talterio.actions.ForwardAction;
import ch.talterio.actions.HistoryBackAction;
import ch.talterio.actions.HistoryForwardAction;
import ch.talterio.actions.InsertRowAction;
import ch.talterio.actions.MoveUpAction;
import ch.talterio.actions.PageAction;
import ch.talterio.actions.PrivateNoteAction;
import ch.talterio.actions.TaxCalculationAction;
import ch.talterio.actions.TaxReturnAction;
import ch.talterio.actions.ZoomAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.K.A.NavigationTree;
import ch.talterio.jastine.form.view.cell.FormCell;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.pub.colors.ColorPanel;
import ch.talterio.jastine.table.TableGrid;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jastine.view.Overview;
import ch.talterio.jastine.view.ZoomControl;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.actions.ActionFactory;
import ch.talterio.jfw.ui.CalculatorDialog;
import ch.talterio.testutil.DialogCloser;
import ch.talterio.testutil.Program;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Formulare ausfüllen: Felder, Tabellen, Zeilenformulare, Seiten, Weiter/Zurück, Verlauf, Zoom, Rechner, Löschen. */
class FillFormsTest {

	static Start start;

	@BeforeAll
	static void newDeclaration() throws Exception {
		start = Program.start();
		// Creates the declaration once for all tests, with the personal data the helper fills in.
		ProgramStartTest.newDeclaration("Muster", "123456", "12.03.1961");
	}

	@Test
	void typedValuesGoIntoTheModelOfTwoForms() throws Exception {
		act(TaxReturnAction.class);
		act(page(2));
		type("HA2_NLohn", "85000");
		JComponent lohn = cell("HA2_NLohn").getEditor();
		// Asks the focus traversal policy of the focus cycle root which component follows the wage
		// field.
		assertEquals(cell("HA2_NLohnFrau").getEditor(), Program.onEdt(() -> {
			Container root = lohn.getFocusCycleRootAncestor();
			return root.getFocusTraversalPolicy().getComponentAfter(root, lohn);
		}), "Tab geht zum nächsten Feld");
		act(TaxCalculationAction.class);
		// shown gives the code of the form type of the current entry.
		assertEquals("CC", shown());
		type("CC1_NEinkommen", "70000");
		// Text that is no number must leave the model field empty.
		type("CC1_NVermoegen", "zwölf");

		DataModel model = AppContext.getInstance().getDataModel();
		assertEquals(85000, model.get("HA2_NLohn").getNumber(), 0);
		assertEquals(70000, model.get("CC1_NEinkommen").getNumber(), 0);
		assertFalse(model.get("CC1_NVermoegen").hasData(), "kein Zahlwert: Modell bleibt leer");
		assertTrue(model.isDirty());
	}

	@Test
	void fieldsShowTheColoursOfTheOptions() throws Exception {
		// The preference is set before the page is shown so the cells pick up the colour.
		UserPreferences.getInstance().put(ColorPanel.FIELD, "#123456");
		act(TaxReturnAction.class);
		act(page(2));
		assertEquals(new Color(0x123456), cell("HA2_NRente").getEditor().getBackground());
		type("HA2_NRente", "viel");
		// An invalid entry switches the cell to the error colour.
		assertEquals(ColorPanel.getColor(ColorPanel.ERROR), cell("HA2_NRente").getEditor().getBackground());
		// Clearing the field and removing the preference keeps later tests free of this state.
		type("HA2_NRente", "");
		UserPreferences.getInstance().remove(ColorPanel.FIELD);
	}

	@Test
	void tableRowsAreAddedInsertedAndMovedOnTheFocusedTable() throws Exception {
		act(TaxReturnAction.class);
		// The first TableGrid on the page; its table is the one the row actions work on.
		TableGrid grid = Program.onEdt(() -> Program.all(page(), TableGrid.class).get(0));
		TableElement table = grid.getTable();
		int before = table.getRowCount();
		// Focusing the last row makes this grid the target of the row actions; each added row is
		// appended and becomes the row the next action works on, so MoveUp lifts Beat above Anna.
		Program.onEdt(() -> grid.focusRow(before - 1));
		act(AddRowAction.class);
		typeInRow(grid, before, "Anna");
		act(AddRowAction.class);
		typeInRow(grid, before + 1, "Beat");
		act(MoveUpAction.class);
		assertEquals(before + 2, table.getRowCount());
		assertEquals("Beat", table.getRowAt(before).getField("HA1_CKindName").getText());
		assertEquals("Anna", table.getRowAt(before + 1).getField("HA1_CKindName").getText());
		assertEquals(before, Program.onEdt(grid::getSelectedRow), "die Markierung wandert mit der Zeile");

		// Insert puts an empty row at the selected position, pushing Beat down one.
		act(InsertRowAction.class);
		assertEquals(before + 3, table.getRowCount());
		assertNull(table.getRowAt(before).getField("HA1_CKindName").getText());
		assertEquals("Beat", table.getRowAt(before + 1).getField("HA1_CKindName").getText());
	}

	@Test
	void doubleClickOnATableTitleOpensTheTableDialog() throws Exception {
		act(TaxReturnAction.class);
		act(page(4));
		// The table title is found by its exact label text.
		javax.swing.JLabel title = Program.onEdt(() -> Program.all(page(), javax.swing.JLabel.class).stream()
				.filter(l -> "Beilagen und Bemerkungen".equals(l.getText())).findFirst().get());
		// A synthetic MOUSE_CLICKED with click count 2 at (1, 1), posted because the dialog it
		// opens is modal.
		SwingUtilities.invokeLater(() -> title.dispatchEvent(new java.awt.event.MouseEvent(title,
				java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false)));
		ch.talterio.jastine.K.FormDialog dialog = Program.waitFor(ch.talterio.jastine.K.FormDialog.class);
		TableGrid grid = Program.onEdt(() -> Program.all(dialog.getContentPane(), TableGrid.class).get(0));
		assertEquals("HA4_Tbl", grid.getTable().getName());
		int rows = grid.getTable().getRowCount();
		// press only posts the click; idle waits until the row is added.
		FileJobsTest.press(dialog.getContentPane(), "Zeile anfügen");
		Program.idle();
		assertEquals(rows + 1, grid.getTable().getRowCount(), "Zeilenoperationen im modalen Dialog");
		Program.onEdt(() -> Program.all(dialog.getContentPane(), AbstractButton.class).stream()
				.filter(b -> "OK".equals(b.getText())).findFirst().get().doClick());
		Program.waitGone(ch.talterio.jastine.K.FormDialog.class);
	}

	@Test
	void childRowFormOpensFromFormsSubMenu() throws Exception {
		// addRow runs before its argument is built, so each name counts the new row: from no rows
		// the names are Kind 1 and Kind 2.
		TableElement children = (TableElement) AppContext.getInstance().getDataModel().get("HA1_TblKinder");
		Program.onEdt(() -> {
			while (children.getRowCount() < 2) {
				children.addRow().getField("HA1_CKindName").setValue("Kind " + children.getRowCount());
			}
		});
		JMenu menu = Program.field(start, "childCareMenu");
		Program.onEdt(() -> {
			// Calling menuSelected directly makes the menu build one item per child row with data.
			for (MenuListener l : menu.getMenuListeners()) {
				l.menuSelected(null);
			}
		});
		// ein Eintrag je Kind mit Angaben
		List<ElementContainer> filled = new ArrayList<>();
		for (int i = 0; i < children.getRowCount(); i++) {
			if (children.getRowAt(i).hasData()) {
				filled.add(children.getRowAt(i));
			}
		}
		assertTrue(menu.isVisible());
		assertEquals(filled.size(), menu.getItemCount());
		// The second item opens the row form for the second filled row.
		Program.onEdt(() -> menu.getItem(1).doClick());
		Program.idle();
		assertEquals("KD", shown());
		assertEquals(filled.get(1), AppContext.getInstance().getCurrentEntry().getRow());
		assertEquals(AppContext.getInstance().getCurrentEntry(), Program.onEdt(() -> ((DefaultMutableTreeNode)
				NavigationTree.getInstance().getSelectionPath().getLastPathComponent()).getUserObject()), "Baum zeigt das Formular");
		type("KD1_NKosten", "3600");
		// The typed value goes into that row, not into the first.
		assertEquals(3600, filled.get(1).get("KD1_NKosten").getNumber(), 0);
	}

	@Test
	void pageActionsSwitchPagesOnlyWithinTheForm() throws Exception {
		act(TaxReturnAction.class);
		act(page(3));
		assertEquals(3, Program.onEdt(() -> page().getPageNumber()));
		assertTrue(page(4).isEnabled());
		act(TaxCalculationAction.class);
		assertTrue(page(1).isEnabled());
		// Page actions are enabled only for pages the current form has.
		assertFalse(page(2).isEnabled(), "CC hat nur eine Seite");
	}

	@Test
	void forwardAndBackFollowTheNavigationSequence() throws Exception {
		act(TaxReturnAction.class);
		// Back at the start of the sequence stays on page 1 of the main form.
		act(BackAction.class);
		assertEquals("HA1", shown() + page().getPageNumber(), "Anfang der Sequenz");
		act(ForwardAction.class);
		assertEquals("HA2", shown() + page().getPageNumber());
		openFromFormsMenu("Krankheits- und Unfallkosten");
		act(BackAction.class);
		assertEquals("HA4", shown() + page().getPageNumber(), "leere Formulare dazwischen werden übersprungen");
	}

	@Test
	void historyGoesBackAndForwardOverShownPages() throws Exception {
		act(TaxReturnAction.class);
		act(page(2));
		act(TaxCalculationAction.class);
		// History steps back over the pages shown, in reverse order.
		act(HistoryBackAction.class);
		assertEquals("HA2", shown() + page().getPageNumber());
		act(HistoryBackAction.class);
		assertEquals("HA1", shown() + page().getPageNumber());
		assertTrue(ActionFactory.get(HistoryForwardAction.class).isEnabled());
		act(HistoryForwardAction.class);
		act(HistoryForwardAction.class);
		assertEquals("CC", shown());
		// At the newest entry there is nothing to go forward to.
		assertFalse(ActionFactory.get(HistoryForwardAction.class).isEnabled());
	}

	@Test
	void zoomFromToolbarAndOverviewCancelRestoresIt() throws Exception {
		act(TaxReturnAction.class);
		// The combo box is a private field of the ZoomControl found in the toolbar.
		JComboBox<Double> combo = Program.field(Program.all(start.getToolBar(), ZoomControl.class).get(0), "combo");
		Program.onEdt(() -> combo.setSelectedItem(1.5));
		assertEquals(1.5, page().getZoom(), 0.001);

		Program.perform(ZoomAction.class);
		Overview overview = Program.waitFor(Overview.class);
		// The second radio button stands for 0.5, as the next assertion shows.
		Program.onEdt(() -> Program.all(overview.getContentPane(), JRadioButton.class).get(1).doClick());
		assertEquals(0.5, page().getZoom(), 0.001, "jede Wahl wirkt sofort");
		Program.onEdt(() -> overview.getCancelButton().doClick());
		Program.waitGone(Overview.class);
		// Cancel restores the earlier zoom both in the frame and on the page.
		assertEquals(1.5, start.getMainFrame().getZoom(), 0.001);
		assertEquals(1.5, page().getZoom(), 0.001);
	}

	@Test
	void calculatorResultGoesIntoTheFocusedField() throws Exception {
		act(TaxCalculationAction.class);
		FormCell cell = cell("CC1_NAnzTageSteuerpflicht");
		// The editor is the event source, so the calculator writes its result into that field;
		// posted because the dialog is modal.
		SwingUtilities.invokeLater(() -> ActionFactory.get(CalculatorAction.class)
				.actionPerformed(new ActionEvent(cell.getEditor(), ActionEvent.ACTION_PERFORMED, null)));
		CalculatorDialog dialog = Program.waitFor(CalculatorDialog.class);
		JTextField display = Program.field(dialog, "display");
		// An incomplete expression must keep the dialog open.
		Program.onEdt(() -> display.setText("12*"));
		Program.onEdt(() -> dialog.getRootPane().getDefaultButton().doClick());
		assertTrue(dialog.isShowing(), "ungültiger Ausdruck: der Rechner bleibt offen");
		Program.onEdt(() -> display.setText("30*12"));
		Program.onEdt(() -> dialog.getRootPane().getDefaultButton().doClick());
		Program.waitGone(CalculatorDialog.class);
		// 30*12 gives 360, written into the model and shown in the editor.
		assertEquals(360, cell.getElement().getNumber(), 0);
		assertEquals("360", ((JTextField) cell.getEditor()).getText());
	}

	@Test
	void deleteFormAsksAndClearsItsFields() throws Exception {
		act(TaxCalculationAction.class);
		type("CC1_NAnzTageSteuerpflicht", "200");
		type("CC1_NEinkommen", "50000");
		// NO on the confirmation leaves the form data as it was.
		try (DialogCloser closer = new DialogCloser().answer(JOptionPane.NO_OPTION)) {
			act(DeleteFormAction.class);
			ProgramStartTest.waitMessages(closer, 1);
		}
		assertTrue(cell("CC1_NAnzTageSteuerpflicht").getElement().hasData());
		try (DialogCloser closer = new DialogCloser().answer(JOptionPane.YES_OPTION)) {
			act(DeleteFormAction.class);
			ProgramStartTest.waitMessages(closer, 1);
			Program.idle();
			// The confirmation names the form by its code.
			assertTrue(closer.getMessages().get(0).contains("CC"), closer.getMessages().toString());
		}
		DataModel model = AppContext.getInstance().getDataModel();
		assertFalse(model.get("CC1_NAnzTageSteuerpflicht").hasData());
		assertFalse(model.get("CC1_NEinkommen").hasData());
	}

	@Test
	void privateNoteChangesTheToolbarIcon() throws Exception {
		Action note = ActionFactory.get(PrivateNoteAction.class);
		act(TaxReturnAction.class);
		assertTrue(icon(note).endsWith("/notebook.png"), icon(note));
		act(PrivateNoteAction.class);
		assertEquals("PN", shown());
		// A note with text switches the toolbar icon.
		type("MDT_CPrivateNotiz", "Belege nachreichen");
		act(TaxReturnAction.class);
		assertTrue(icon(note).endsWith("notebook_preferences.png"), icon(note));
		// ohne Enter: der Seitenwechsel schreibt die Eingabe im Feld mit dem Fokus zuerst ins Modell
		act(PrivateNoteAction.class);
		JTextField field = (JTextField) cell("MDT_CPrivateNotiz").getEditor();
		// Gives the field the focus, so the page change below handles it as the focused field.
		SidebarTest.clickInto(field);
		// Cleared without Enter; only the page change commits it.
		Program.onEdt(() -> field.setText(""));
		act(TaxReturnAction.class);
		assertTrue(icon(note).endsWith("/notebook.png"), icon(note));
	}

	@Test
	void copyAndPasteOfTheEditMenuWorkOnTheFieldWithTheFocus() throws Exception {
		act(TaxReturnAction.class);
		act(page(2));
		type("HA2_NLohn", "4711");
		JTextField from = (JTextField) cell("HA2_NLohn").getEditor();
		JTextField to = (JTextField) cell("HA2_NRente").getEditor();
		Program.onEdt(() -> {
			from.selectAll();
			// Copy takes the selected text; paste puts it into the emptied target field.
			ActionFactory.create(ch.talterio.jastine.edit.CopyAction.class).actionPerformed(new ActionEvent(from, 0, null));
			to.setText("");
			ActionFactory.create(ch.talterio.jastine.edit.PasteAction.class).actionPerformed(new ActionEvent(to, 0, null));
		});
		assertEquals(Program.onEdt(() -> from.getText()), Program.onEdt(() -> to.getText()));

		// über das Menü: es nimmt dem Feld den Fokus kurz weg, das Eingefügte bleibt und geht beim Verlassen ins Modell
		Program.onEdt(() -> {
			to.setText("");
			// A temporary focus loss, as the menu causes, must not commit the empty field before
			// paste; the permanent loss after regaining focus commits the pasted text.
			focus(to, FocusEvent.FOCUS_LOST, true);
			ActionFactory.create(ch.talterio.jastine.edit.PasteAction.class).actionPerformed(new ActionEvent(to, 0, null));
			focus(to, FocusEvent.FOCUS_GAINED, false);
			focus(to, FocusEvent.FOCUS_LOST, false);
		});
		// The pasted 4711 has reached the model.
		assertEquals(4711, cell("HA2_NRente").getElement().getNumber(), 0);
	}

	/**
	 * Calls the focus listeners directly with synthetic events instead of moving the real focus.
	 */
	private static void focus(JTextField field, int id, boolean temporary) {
		for (FocusListener l : field.getFocusListeners()) {
			FocusEvent e = new FocusEvent(field, id, temporary);
			if (id == FocusEvent.FOCUS_LOST) {
				l.focusLost(e);
			} else {
				l.focusGained(e);
			}
		}
	}

	// ------------------------------------------------------------------ Hilfen

	private static void act(Class<? extends Action> action) throws Exception {
		act(ActionFactory.get(action));
	}

	/**
	 * One idle may not be enough when the action itself posts further work.
	 */
	private static void act(Action action) throws Exception {
		Program.perform(action, null);
		Program.idle();
		Program.idle();
	}

	/**
	 * A new page action for the given page number is created on each call.
	 */
	private static Action page(int number) {
		return ActionFactory.create(PageAction.class, number);
	}

	private static FormPage page() {
		return AppContext.getInstance().getCurrentPage();
	}

	private static String shown() {
		return AppContext.getInstance().getCurrentEntry().getFormType().getCode();
	}

	/**
	 * Searches only the cells of the current page, matching the element name exactly.
	 */
	private static FormCell cell(String name) throws Exception {
		return Program.onEdt(() -> {
			for (FormCell cell : Program.all(page(), FormCell.class)) {
				if (cell.getElement().getName().equals(name)) {
					return cell;
				}
			}
			throw new AssertionError("kein Feld " + name + " auf " + shown());
		});
	}

	/** Tippt text ins Feld und bestätigt mit Enter. */
	private static void type(String name, String text) throws Exception {
		type(cell(name), text);
	}

	/**
	 * postActionEvent notifies the field's action listeners as Enter would.
	 */
	private static void type(FormCell cell, String text) throws Exception {
		Program.onEdt(() -> {
			JTextField field = (JTextField) cell.getEditor();
			field.setText(text);
			field.postActionEvent();
		});
	}

	/**
	 * Cells come in row order, so the first column of a row is at row times the column count: with
	 * three columns, row 2 starts at cell 6.
	 */
	private static void typeInRow(TableGrid grid, int row, String text) throws Exception {
		List<FormCell> cells = Program.onEdt(() -> Program.all(grid, FormCell.class));
		int columns = grid.getTable().getColumns().size();
		type(cells.get(row * columns), text);
	}

	/**
	 * The icon description holds the resource path, which the tests compare by its ending.
	 */
	private static String icon(Action action) {
		return ((ImageIcon) action.getValue(Action.SMALL_ICON)).getDescription();
	}

	/**
	 * Clicks the first forms menu entry with exactly this title, then waits for the form to open.
	 */
	private static void openFromFormsMenu(String title) throws Exception {
		Program.onEdt(() -> {
			for (AbstractButton item : Program.all(start.getFormsMenu().getPopupMenu(), AbstractButton.class)) {
				if (title.equals(item.getText())) {
					item.doClick();
					return;
				}
			}
			throw new AssertionError("kein Menüeintrag " + title);
		});
		Program.idle();
	}
}
