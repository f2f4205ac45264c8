/*
 * Runs the file actions of one declaration in a fixed order against a single running program: save
 * and save as, closing with its save question, password protection, reopening from the start
 * screen and the file menu, deleting a file from the start screen, and restoring a crash backup
 * with autosave. The Order annotations matter, since each step uses the files and state the one
 * before left: the copy saved in step 1 is closed in step 2, protected in step 3 and listed by the
 * start screen in step 5. Actions are fired asynchronously, then the test thread waits for the
 * file chooser or message pane and answers it on the EDT.
 */
package ch.talterio.jastine.pub.tg.nat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ch.talterio.actions.ChangePasswordAction;
import ch.talterio.actions.CloseAction;
import ch.talterio.actions.NewAction;
import ch.talterio.actions.OpenAction;
import ch.talterio.actions.OpenRecentAction;
import ch.talterio.actions.PageAction;
import ch.talterio.actions.SaveAction;
import ch.talterio.actions.SaveAsAction;
import ch.talterio.actions.StartDialogAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.io.document.OutputWriter;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.pub.tg.nat.dialogs.ChangePasswordDialog;
import ch.talterio.jastine.pub.tg.nat.dialogs.StammdatenDialog;
import ch.talterio.jastine.pub.tg.nat.form.TaxFormData;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.actions.ActionFactory;
import ch.talterio.jfw.gui.PickList;
import ch.talterio.jfw.ui.AppMenuItem;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.ui.PasswordInput;
import ch.talterio.testutil.DialogCloser;
import ch.talterio.testutil.Program;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Speichern, Speichern unter, Schliessen, zuletzt verwendete Dateien, Sicherung; Öffnen; Passwort; Löschen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FileJobsTest {

	/**
	 * Program, saved file and copy are shared by the ordered tests; both files are written in step
	 * 1.
	 */
	static Start start;
	static File saved;
	static File copy;

	@BeforeAll
	static void startWithDeclaration() throws Exception {
		start = Program.start();
		ProgramStartTest.newDeclaration("Muster", "123456", "12.03.1961");
		// Both files live in the directory held by the _SaveDir preference.
		File dir = new File(UserPreferences.getInstance().getString("_SaveDir"));
		// The name the program gives the declaration when it saves without a chooser, as the next
		// test asserts.
		saved = new File(dir, "Muster Hans, Frauenfeld.fisc13");
		copy = new File(dir, "Kopie.fisc13");
	}

	@Test
	@Order(1)
	void saveAndSaveAsWriteTheFilesAndListThemAsRecent() throws Exception {
		// Saving the new declaration opens no chooser; it writes to the name derived from its
		// personal data.
		Program.perform(SaveAction.class);
		Program.idle();
		assertTrue(saved.isFile());
		assertEquals(saved, start.getCurrentDocument().getFile());
		assertFalse(AppContext.getInstance().getDataModel().hasChanged());

		Program.perform(SaveAsAction.class);
		// Chosen without extension, so the program must append it, as the next assertion checks.
		choose(new File(copy.getParentFile(), "Kopie"));
		assertTrue(copy.isFile(), "Endung angehängt");
		assertEquals(copy, start.getCurrentDocument().getFile());
		assertTrue(start.getMainFrame().getTitle().endsWith("Kopie.fisc13"), start.getMainFrame().getTitle());
		// Newest entry first in the recent list of the file menu.
		assertEquals(List.of("Kopie", "Muster Hans, Frauenfeld"), recentEntries());
	}

	@Test
	@Order(2)
	void closeAsksToSaveAndCancelKeepsTheDeclaration() throws Exception {
		// Changing one field marks the model as changed, so closing has to ask whether to save.
		Program.onEdt(() -> ((ValueElement) AppContext.getInstance().getDataModel().get("HA2_NRente")).setValue(1234));
		Program.perform(CloseAction.class);
		// Cancel keeps the declaration open and still changed.
		assertTrue(reply(JOptionPane.CANCEL_OPTION).contains("speichern"));
		Program.idle();
		assertEquals(copy, start.getCurrentDocument().getFile());
		assertTrue(AppContext.getInstance().getDataModel().hasChanged());

		Program.perform(CloseAction.class);
		// YES saves into the current file, the copy, before closing.
		reply(JOptionPane.YES_OPTION);
		Program.idle();
		assertNull(start.getCurrentDocument());
		assertTrue(Files.readString(copy.toPath()).contains("1234"), "vor dem Schliessen gespeichert");
		// ohne Formular tut die Seitentaste nichts, das Fenster bleibt bedienbar
		Program.onEdt(() -> ActionFactory.create(PageAction.class, 2).actionPerformed(null));
		// A visible glass pane would block all input to the main frame.
		assertFalse(start.getMainFrame().getGlassPane().isVisible());
	}

	@Test
	@Order(3)
	void passwordProtectsTheFileAndOpeningAsksForIt() throws Exception {
		openFromStartScreen("Kopie");
		assertEquals(copy, start.getCurrentDocument().getFile());
		Program.perform(ChangePasswordAction.class);
		ChangePasswordDialog dialog = Program.waitFor(ChangePasswordDialog.class);
		// A confirmation that differs raises a message and leaves the dialog open.
		setPasswords(dialog, "geheim", "anders");
		press(dialog, "OK");
		assertTrue(reply(JOptionPane.OK_OPTION).contains("stimmen nicht"));
		assertTrue(dialog.isShowing());
		setPasswords(dialog, "geheim", "geheim");
		press(dialog, "OK");
		Program.waitGone(ChangePasswordDialog.class);
		assertTrue(AppContext.getInstance().getDataModel().hasChanged());
		Program.perform(SaveAction.class);
		Program.perform(CloseAction.class);
		Program.idle();
		// Only a saved file with protection carries the password attribute.
		assertTrue(Files.readString(copy.toPath()).contains(OutputWriter.PASSWORD_ATTRIBUTE + "=\""));

		// The closer types a wrong password into the prompt; two messages are expected, the prompt
		// and then the error.
		try (DialogCloser closer = new DialogCloser().input("falsch")) {
			openFromStartScreen("Kopie");
			ProgramStartTest.waitMessages(closer, 2);
			assertTrue(closer.getMessages().get(1).contains("Passwort ist falsch"), closer.getMessages().toString());
		}
		assertNull(start.getCurrentDocument());

		// Opening through the chooser with the right password must load the copy again.
		Program.perform(OpenAction.class);
		JFileChooser chooser = chooser();
		try (DialogCloser closer = new DialogCloser().input("geheim")) {
			Program.onEdt(() -> {
				chooser.setSelectedFile(copy);
				chooser.approveSelection();
			});
			ProgramStartTest.waitMessages(closer, 1);
		}
		assertEquals(copy, start.getCurrentDocument().getFile());

		Program.perform(ChangePasswordAction.class);
		dialog = Program.waitFor(ChangePasswordDialog.class);
		// Selecting deactivate removes the protection, which the next save writes.
		CheckBox deactivate = Program.field(dialog, "deactivateBox");
		Program.onEdt(() -> deactivate.setSelected(true));
		press(dialog, "OK");
		Program.waitGone(ChangePasswordDialog.class);
		Program.perform(SaveAction.class);
		Program.idle();
		assertFalse(Files.readString(copy.toPath()).contains(OutputWriter.PASSWORD_ATTRIBUTE + "=\""), "Schutz aufgehoben");
	}

	@Test
	@Order(4)
	void recentEntryOfTheFileMenuOpensItsFile() throws Exception {
		// Looks in the file menu for the OpenRecentAction entry labelled with the first saved
		// file.
		AppMenuItem recent = Program.onEdt(() -> {
			for (AppMenuItem item : Program.all(start.getFileMenu().getPopupMenu(), AppMenuItem.class)) {
				if (item.getAction() instanceof OpenRecentAction && "Muster Hans, Frauenfeld".equals(item.getText())) {
					return item;
				}
			}
			return null;
		});
		assertNotNull(recent);
		SwingUtilities.invokeLater(recent::doClick);
		Program.idle();
		assertEquals(saved, start.getCurrentDocument().getFile());
		// TaxFormData reads the name from the loaded tax document, proving the right file was
		// read.
		assertEquals("Muster", new TaxFormData(AppContext.getInstance().getTaxDocument()).getName());
	}

	@Test
	@Order(5)
	void trashButtonOfTheStartScreenDeletesAChosenFileAfterConfirmation() throws Exception {
		// Going to the start screen closes the document.
		Program.perform(StartDialogAction.class);
		Program.idle();
		assertNull(start.getCurrentDocument());
		StartPanel panel = start.getMainFrame().getDetailPanel();
		AbstractButton trash = Program.field(panel, "deleteButton");

		// The trash button opens a chooser and then a confirmation; NO keeps the file.
		SwingUtilities.invokeLater(trash::doClick);
		choose(saved);
		assertTrue(reply(JOptionPane.NO_OPTION).contains("wirklich löschen"));
		Program.idle();
		assertTrue(saved.isFile());

		SwingUtilities.invokeLater(trash::doClick);
		choose(saved);
		reply(JOptionPane.YES_OPTION);
		Program.idle();
		assertFalse(saved.isFile());
		PickList list = Program.field(panel, "recentFilesList");
		// After deleting, the recent list holds only the copy, followed by the browse entry.
		assertEquals(List.of("Kopie", Messages.getInstance().getText("_Durchsuchen")), Program.onEdt(() -> {
			List<Object> labels = new ArrayList<>();
			for (int i = 0; i < list.getModel().getSize(); i++) {
				labels.add(list.getModel().getElementAt(i));
			}
			return labels;
		}));
	}

	@Test
	@Order(6)
	void backupOfACrashedSessionIsOfferedAtTheNextStartAndAutosaveWritesIt() throws Exception {
		// Crash backups are looked for under backup beside the directory of the log file.
		File backup = new File(new File(JfwApplication.current.getLogFilePath()).getParentFile(), "backup/unbenannt.1.bak");
		// Files.copy without REPLACE_EXISTING fails if the target exists, so the second copy below
		// depends on NO having deleted the first backup.
		Files.copy(copy.toPath(), backup.toPath());
		Program.perform(ActionFactory.get(NewAction.class), "RESTORE_ONLY");
		assertTrue(reply(JOptionPane.NO_OPTION).contains("Sicherungskopie"));
		Program.idle();
		assertFalse(backup.exists(), "verworfen");
		assertNull(start.getCurrentDocument());

		Files.copy(copy.toPath(), backup.toPath());
		Program.perform(ActionFactory.get(NewAction.class), "RESTORE_ONLY");
		// YES restores the backup and opens the personal data dialog with its values.
		reply(JOptionPane.YES_OPTION);
		StammdatenDialog dialog = Program.waitFor(StammdatenDialog.class);
		assertEquals("Muster", ((InputField) Program.field(dialog, "nameField")).getText());
		ProgramStartTest.forward(dialog);
		Program.waitGone(StammdatenDialog.class);
		// A restored document has no file yet and counts as changed.
		assertNull(start.getCurrentDocument().getFile(), "wiederhergestellt, noch nicht gespeichert");
		assertTrue(AppContext.getInstance().getDataModel().hasChanged());

		// die automatische Sicherung läuft im Takt der Optionen und sichert das geänderte Dokument
		Timer timer = staticField(OutputWriter.class, "timer");
		// The interval preference is in minutes; times 60000 gives the delay in milliseconds.
		assertEquals(UserPreferences.getInstance().getInteger("autosave.interval") * 60000, timer.getDelay());
		assertTrue(timer.isRunning());
		Program.onEdt(() -> ((ValueElement) AppContext.getInstance().getDataModel().get("HA2_NRente")).setValue(4321));
		// Fires the timer listeners directly on the EDT instead of waiting a whole interval.
		for (ActionListener l : timer.getActionListeners()) {
			Program.onEdt(() -> l.actionPerformed(null));
		}
		// Autosave writes the changed document into the backup file.
		assertTrue(Files.readString(backup.toPath()).contains("4321"));
	}

	/** Öffnet einen Eintrag der Liste des Startbildschirms mit einem Mausklick. */
	static void openFromStartScreen(String label) throws Exception {
		// Selects the entry with the matching label and then sends a single click at (5, 5); if no
		// label matches, the selection is left unchanged.
		PickList list = Program.field(start.getMainFrame().getDetailPanel(), "recentFilesList");
		SwingUtilities.invokeLater(() -> {
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (label.equals(list.getModel().getElementAt(i))) {
					list.setSelectedIndex(i);
				}
			}
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
		});
		Program.idle();
	}

	/**
	 * Labels of the file menu entries whose action is OpenRecentAction, in menu order.
	 */
	static List<String> recentEntries() throws Exception {
		return Program.onEdt(() -> {
			List<String> names = new ArrayList<>();
			for (AppMenuItem item : Program.all(start.getFileMenu().getPopupMenu(), AppMenuItem.class)) {
				if (item.getAction() instanceof OpenRecentAction) {
					names.add(item.getText());
				}
			}
			return names;
		});
	}

	/**
	 * Both fields are set in one EDT task.
	 */
	static void setPasswords(ChangePasswordDialog dialog, String password, String confirmation) throws Exception {
		PasswordInput first = Program.field(dialog, "newPasswordField");
		PasswordInput second = Program.field(dialog, "confirmPasswordField");
		Program.onEdt(() -> {
			first.setText(password);
			second.setText(confirmation);
		});
	}

	/** Drückt den Knopf mit dem Text (ohne zu warten: er darf Meldungen öffnen). */
	static void press(java.awt.Container dialog, String text) {
		// Takes the first showing button with exactly this text; hidden buttons with the same text
		// are skipped.
		for (AbstractButton b : Program.all(dialog, AbstractButton.class)) {
			if (text.equals(b.getText()) && b.isShowing()) {
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		}
		fail("kein Knopf " + text);
	}

	/** Wartet auf die Dateiauswahl. */
	static JFileChooser chooser() throws Exception {
		// Polls 200 times with 50 ms pauses, about ten seconds, over all showing dialogs.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					List<JFileChooser> found = Program.all(((JDialog) w).getContentPane(), JFileChooser.class);
					if (!found.isEmpty()) {
						return found.get(0);
					}
				}
			}
			Thread.sleep(50);
		}
		fail("keine Dateiauswahl erschienen");
		return null;
	}

	/** Wählt in der nächsten Dateiauswahl die Datei. */
	static void choose(File file) throws Exception {
		// setSelectedFile followed by approveSelection closes the chooser with the approve option,
		// as OK would.
		JFileChooser chooser = chooser();
		Program.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Wartet auf die nächste Meldung, beantwortet sie und liefert ihren Text. */
	static String reply(Object answer) throws Exception {
		// The text is read before the dialog is disposed; the value is set first so the blocked
		// show call returns this answer.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					List<JOptionPane> panes = Program.all(((JDialog) w).getContentPane(), JOptionPane.class);
					if (!panes.isEmpty()) {
						String message = String.valueOf(panes.get(0).getMessage());
						Program.onEdt(() -> {
							panes.get(0).setValue(answer);
							w.dispose();
						});
						return message;
					}
				}
			}
			Thread.sleep(50);
		}
		fail("keine Meldung erschienen");
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T> T staticField(Class<?> owner, String name) throws Exception {
		// setAccessible lets a private field be read; the null receiver works only for a static
		// field, and the unchecked cast fails at the caller if the type is wrong.
		java.lang.reflect.Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(null);
	}
}
