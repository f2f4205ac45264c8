/*
 * Drives the running program through the personal-data dialog (StammdatenDialog) that the
 * new-declaration action opens. It checks the menu and toolbar labels, the values the dialog
 * writes into the tax document, and the entries the dialog refuses. The program is started once
 * and shared by all tests. Each test that opens the dialog either completes it with forward or
 * leaves it with the back button, so that the next test can open it again. newDeclaration and
 * waitMessages are also called from other test classes to reach a new declaration or to wait for
 * message boxes.
 */
package ch.talterio.jastine.pub.tg.nat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talterio.actions.NewAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.CodeLists;
import ch.talterio.jastine.pub.tg.nat.dialogs.StammdatenDialog;
import ch.talterio.jastine.pub.tg.nat.form.TaxFormData;
import ch.talterio.jfw.ui.CodeComboBox;
import ch.talterio.jfw.ui.DateField;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.ui.RadioButton;
import ch.talterio.testutil.DialogCloser;
import ch.talterio.testutil.Program;

import java.text.SimpleDateFormat;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Start, neue Steuererklärung, Personalien. */
public class ProgramStartTest {

	/**
	 * Running program shared by every test of the class; it is set once before the first test.
	 */
	static Start start;

	@BeforeAll
	static void startProgram() throws Exception {
		start = Program.start();
	}

	@Test
	void mainWindowShowsEveryMenuAndToolbarEntryLabelled() throws Exception {
		// Swing state is read through Program.onEdt, which hands the lambda's result back to the
		// test thread.
		assertTrue(Program.onEdt(() -> start.getMainFrame().isShowing()));
		int items = 0;
		for (JMenu menu : Program.all(start.getMainFrame().getJMenuBar(), JMenu.class)) {
			// A text that still starts with an underscore is shown as a message key (keys such as
			// _menuExtras start that way), not as a label.
			assertFalse(menu.getText().startsWith("_"), menu.getText());
			for (java.awt.Component c : menu.getMenuComponents()) {
				if (c instanceof JMenuItem) {
					// Only JMenuItem components are counted, so separators are skipped. A nested
					// JMenu also counts, since it is a JMenuItem.
					items++;
					assertFalse(((JMenuItem) c).getText().startsWith("_"), ((JMenuItem) c).getText());
				}
			}
		}
		// 31 or more entries pass, and the failure message reports the actual count.
		assertTrue(items > 30, "Menüeinträge: " + items);
		for (AbstractButton b : Program.all(start.getToolBar(), AbstractButton.class)) {
			// A button with no tooltip (null) passes; only a tooltip starting with an underscore
			// fails.
			assertTrue(b.getToolTipText() == null || !b.getToolTipText().startsWith("_"), b.getToolTipText());
		}
	}

	/** Öffnet über Datei > Neu den Personalien-Dialog. */
	static StammdatenDialog newDeclaration() throws Exception {
		Program.perform(NewAction.class);
		// Blocks until the dialog is shown and returns that instance.
		return Program.waitFor(StammdatenDialog.class);
	}

	/** Datei > Neu, Personalien ausfüllen, Weiter: die neue Steuererklärung steht auf HA Seite 1. */
	public static void newDeclaration(String name, String regNr, String birthDate) throws Exception {
		StammdatenDialog dialog = newDeclaration();
		fill(dialog, name, regNr, birthDate);
		forward(dialog);
		// forward only queues the click, so this wait makes the caller see the state after the
		// page switch.
		Program.waitGone(StammdatenDialog.class);
	}

	static void fill(StammdatenDialog dialog, String name, String regNr) throws Exception {
		// Uses a fixed birth date for tests that don't care about it.
		fill(dialog, name, regNr, "12.03.1961");
	}

	static void fill(StammdatenDialog dialog, String name, String regNr, String birthDate) throws Exception {
		// Every setter runs on the event dispatch thread. A checked exception, such as the
		// ParseException of an unparsable birth date, must be wrapped because the lambda cannot
		// throw it.
		Program.onEdt(() -> {
			try {
				((InputField) Program.field(dialog, "nameField")).setText(name);
				((InputField) Program.field(dialog, "firstNameField")).setText("Hans");
				((InputField) Program.field(dialog, "streetField")).setText("Hauptstrasse 1");
				((InputField) Program.field(dialog, "zipField")).setText("8500");
				((InputField) Program.field(dialog, "cityField")).setText("Frauenfeld");
				((DateField) Program.field(dialog, "birthDateField")).setDate(new SimpleDateFormat("dd.MM.yyyy").parse(birthDate));
				((CodeComboBox) Program.field(dialog, "civilStatusBox")).setSelectedCode(1);
				((CodeComboBox) Program.field(dialog, "confessionBox")).setSelectedCode(1);
				((CodeComboBox) Program.field(dialog, "municipalityBox")).setSelectedIndex(0);
				((InputField) Program.field(dialog, "regNrField")).setText(regNr);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	static void forward(StammdatenDialog dialog) {
		// The click is queued and not awaited, so the test thread is free while the click may show
		// a message. Callers then wait with waitGone or waitMessages.
		javax.swing.SwingUtilities.invokeLater(() -> dialog.getForwardButton().doClick());
	}

	@Test
	void newDeclarationPassesPersonalDataAndOpensFirstPage() throws Exception {
		newDeclaration("Muster", "123456", "12.03.1961");
		// Form type HA, page 1, is the state that newDeclaration promises.
		assertEquals("HA", Program.onEdt(() -> AppContext.getInstance().getCurrentPage().getEntry().getFormType().getCode()));
		assertEquals(1, Program.onEdt(() -> AppContext.getInstance().getCurrentPage().getPageNumber()));
		TaxFormData data = new TaxFormData(AppContext.getInstance().getTaxDocument());
		assertEquals("Muster", data.getName());
		assertEquals("123456", data.getRegistrationNumber());
		// fill selects civil status code 1, so the document must hold entry 1 of the Zivilstand
		// list.
		assertEquals(CodeLists.getInstance().getCodeList("Zivilstand").get(1), data.getCivilStatus());
		// fill picks the municipality by index 0, so its number isn't known beforehand. The test
		// checks that the number and the name agree through the Gemeinde list.
		assertEquals(CodeLists.getInstance().getCodeList("Gemeinde").get(data.getMunicipalityNumber()), data.getMunicipality());
		// The new declaration has not been saved, so it stays dirty.
		assertTrue(AppContext.getInstance().getTaxDocument().isDirty());
	}

	@Test
	void personalDataRefusesMissingOrBadEntries() throws Exception {
		StammdatenDialog dialog = newDeclaration();
		try (DialogCloser closer = new DialogCloser()) {
			// Two refusals on the same dialog: first an empty name, then an empty register number.
			// Each forward must add exactly one message, and the dialog must stay open.
			fill(dialog, "", "123456");
			forward(dialog);
			waitMessages(closer, 1);
			fill(dialog, "Muster", "");
			forward(dialog);
			waitMessages(closer, 2);
			assertTrue(dialog.isShowing());
			assertTrue(closer.getMessages().get(0).contains("Name"), closer.getMessages().toString());
			assertTrue(closer.getMessages().get(1).contains("Register"), closer.getMessages().toString());
		}
		// Back leaves the dialog so that a later test can open a new one.
		Program.onEdt(() -> dialog.getBackButton().doClick());
	}

	@Test
	void birthYearOutsideTheTaxYearIsRefusedAndSpouseFieldsFollowTheCivilStatus() throws Exception {
		StammdatenDialog dialog = newDeclaration();
		DateField birth = Program.field(dialog, "birthDateField");
		try (DialogCloser closer = new DialogCloser()) {
			// Queued, because the verifier shows a message box while it runs. setText alone does
			// not commit a date; verify runs the check that happens when the field is left.
			javax.swing.SwingUtilities.invokeLater(() -> {
				birth.setText("01.01.2014");
				birth.getInputVerifier().verify(birth);
			});
			waitMessages(closer, 1);
			assertTrue(closer.getMessages().get(0).contains("2013"), closer.getMessages().toString());
			// 01.01.2014 lies after 2013. The message names that year, and the refused text leaves
			// the field with no date.
			assertEquals(null, Program.onEdt(() -> birth.getDate()));
		}
		CodeComboBox civil = Program.field(dialog, "civilStatusBox");
		InputField spouse = Program.field(dialog, "spouseNameField");
		// Code 2 enables the spouse name and shows both no radios. Switching back to code 1 must
		// disable the field and empty the text typed before.
		Program.onEdt(() -> civil.setSelectedCode(2));
		assertTrue(spouse.isEnabled(), "verheiratet: Ehefrau erfassbar");
		for (String no : new String[] { "noRadio", "spouseNoRadio" }) {
			assertTrue(((RadioButton) Program.field(dialog, no)).isShowing(), "Ergänzungsleistungen: Nein wählbar");
		}
		Program.onEdt(() -> spouse.setText("Muster"));
		Program.onEdt(() -> civil.setSelectedCode(1));
		assertFalse(spouse.isEnabled());
		assertEquals("", spouse.getText());
		Program.onEdt(() -> dialog.getBackButton().doClick());
	}

	static void waitMessages(DialogCloser closer, int count) throws Exception {
		// Polls at most 100 times with 50 ms pauses, about 5 seconds, and stops early once count
		// messages are there. Program.idle then lets later messages arrive, so the exact-count
		// check also fails on too many.
		for (int i = 0; i < 100 && closer.getMessages().size() < count; i++) {
			Thread.sleep(50);
		}
		Program.idle();
		assertEquals(count, closer.getMessages().size(), closer.getMessages().toString());
	}
}
