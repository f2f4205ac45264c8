/*
 * Checks the sidebar that lists validation errors. It covers showing and hiding it from the toggle
 * action and the toolbar button, one entry for a child row's missing birth date, and moving page
 * and focus to that field when the entry is selected. It also checks that entries vanish once the
 * value is fixed, directly in the model or through the personal-data dialog. Before all tests the
 * program starts and ProgramStartTest.newDeclaration creates a declaration, which both tests use.
 */
package ch.talterio.jastine.pub.tg.nat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talterio.actions.PersonalDataAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.view.cell.FormCell;
import ch.talterio.jastine.model.RowElement;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.navigation.NavTarget;
import ch.talterio.jastine.pub.tg.nat.dialogs.ConfirmDialog;
import ch.talterio.jfw.ui.DateField;
import ch.talterio.testutil.Program;
import ch.talterio.validation.core.ValidationError;

import java.awt.KeyboardFocusManager;
import java.text.SimpleDateFormat;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Prüfliste: ein- und ausblenden, Fehler zeigen, zum Feld springen, behobene Fehler verschwinden. */
class SidebarTest {

	/**
	 * Running program shared by both tests.
	 */
	static Start start;

	@BeforeAll
	static void startWithDeclaration() throws Exception {
		start = Program.start();
		ProgramStartTest.newDeclaration("Muster", "123456", "12.03.1961");
	}

	/** Klickt wie der Benutzer in die Komponente (ohne Fenstermanager erhält das Fenster so den Fokus). */
	static void clickInto(java.awt.Component c) throws Exception {
		// Robot sends real input events, so the test needs a screen. The click lands 5 pixels
		// inside the top left corner.
		java.awt.Point p = Program.onEdt(() -> c.getLocationOnScreen());
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(p.x + 5, p.y + 5);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		// waitForIdle waits for the native events; Program.idle then waits for the Swing side.
		robot.waitForIdle();
		Program.idle();
	}

	@Test
	void extrasMenuAndToolbarButtonToggleTheSidebar() throws Exception {
		// The two controls must stay in step. Clicking the action shows the sidebar and selects
		// the button; clicking the button hides it and clears the action state.
		Program.onEdt(() -> start.getToggleAction().doClick());
		assertTrue(Program.onEdt(() -> start.getMainFrame().isSidebarVisible()));
		assertTrue(start.getSidebarButton().isSelected());
		Program.onEdt(() -> start.getSidebarButton().doClick());
		assertFalse(Program.onEdt(() -> start.getMainFrame().isSidebarVisible()));
		assertFalse(start.getToggleAction().getState());
	}

	@Test
	void errorIsListedShowsItsFieldAndDisappearsWhenFixed() throws Exception {
		// The sidebar is switched on here because test order isn't fixed and the other test ends
		// with it hidden.
		Program.onEdt(() -> start.setSidebarState(true));
		JList<ValidationError> list = Program.field(start.getDocumentView(), "list");
		RowElement child = Program.onEdt(() -> {
			// The row gets a name and a first name only. If the declaration has no other errors,
			// the missing birth date is the single entry.
			RowElement row = ((TableElement) AppContext.getInstance().getDataModel().get("HA1_TblKinder")).addRow();
			row.getField("HA1_CKindName").setValue("Muster");
			row.getField("HA1_CKindVorname").setValue("Lena");
			return row;
		});
		Program.idle();
		assertEquals(1, list.getModel().getSize(), "nur das Geburtsdatum fehlt");
		assertEquals("HA1_DKindGeburtsdatum", list.getModel().getElementAt(0).getName());

		// Navigates away first, so that selecting the entry has to bring back HA page 1.
		Program.onEdt(() -> AppContext.getInstance().getNavigator().navigate(null, new NavTarget(1, "HA", 3)));
		// Gives the window focus, so selecting the entry can move focus into the form.
		clickInto(start.getStatusLabel());
		Program.onEdt(() -> list.setSelectedIndex(0));
		Program.idle();
		assertEquals("HA", AppContext.getInstance().getCurrentEntry().getFormType().getCode());
		assertEquals(1, AppContext.getInstance().getCurrentPage().getPageNumber());
		FormCell cell = null;
		// Polls up to 40 times 50 ms, about 2 seconds, for a permanent focus owner inside a
		// FormCell.
		for (int i = 0; i < 40 && cell == null; i++) {
			Thread.sleep(50);
			cell = (FormCell) SwingUtilities.getAncestorOfClass(FormCell.class,
					KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner());
		}
		assertEquals(child.getField("HA1_DKindGeburtsdatum"), cell.getElement(), "Fokus im Feld des Fehlers");

		java.util.Date birth = new SimpleDateFormat("dd.MM.yyyy").parse("01.02.2005");
		// A valid birth date removes the entry, which leaves the list empty.
		Program.onEdt(() -> child.getField("HA1_DKindGeburtsdatum").setValue(birth));
		Program.idle();
		assertEquals(0, list.getModel().getSize());

		// in den Personalien behoben: der Dialog schreibt ohne Einzelmeldung, setChanged prüft neu
		java.util.Date late = new SimpleDateFormat("dd.MM.yyyy").parse("01.06.2015");
		Program.onEdt(() -> ((ValueElement) AppContext.getInstance().getDataModel().get("MDT_DGeburtsdatum")).setValue(late));
		// Checked right after setValue, without waiting: the date after the tax year must be
		// listed at once.
		assertEquals("MDT_DGeburtsdatum", list.getModel().getElementAt(0).getName());

		Program.perform(PersonalDataAction.class);
		ConfirmDialog dialog = Program.waitFor(ConfirmDialog.class);
		java.util.Date fixed = new SimpleDateFormat("dd.MM.yyyy").parse("12.03.1961");
		DateField field = Program.field(dialog, "birthDateField");
		Program.onEdt(() -> field.setDate(fixed));
		// OK writes the corrected date back; the list must be empty once the dialog is gone.
		FileJobsTest.press(dialog, "OK");
		Program.waitGone(ConfirmDialog.class);
		assertEquals(0, list.getModel().getSize(), "der Dialog prüft neu");
	}
}
