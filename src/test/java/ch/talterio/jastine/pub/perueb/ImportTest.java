/*
 * Drives the import of a previous-year data file through the start screen of the running program
 * and checks the new declaration, the messages it raises and the return to the start screen. Test
 * files are small XML documents written into a temp directory that is created once. Helpers post
 * UI actions with invokeLater and then poll from the test thread for modal message panes, so a
 * modal dialog never blocks the test. Each successful import is left again through back, which
 * discards it and leaves no current document.
 */
package ch.talterio.jastine.pub.perueb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.RowElement;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jastine.pub.tg.nat.StartPanel;
import ch.talterio.jastine.pub.tg.nat.dialogs.StammdatenDialog;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.gui.PickList;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.testutil.Program;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Datenübernahme aus der Vorjahresdatei (.fisc12) über den Startbildschirm. */
class ImportTest {

	/**
	 * Temp directory for all test files, set once in startProgram.
	 */
	static File dir;

	@BeforeAll
	static void startProgram() throws Exception {
		Program.start();
		dir = Files.createTempDirectory("fisc12").toFile();
	}

	/**
	 * Wraps content in the root and static-elements envelope with the given year attribute and
	 * writes it as UTF-8, replacing any earlier file of that name.
	 */
	static File fisc12(String name, String year, String content) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), ("<StEDaten version=\"1.0.0\" year=\"" + year + "\"><StaticElements>" + content
				+ "</StaticElements></StEDaten>").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static File lastYear() throws Exception {
		// The file holds a name, a transmission number, two child rows and two securities rows;
		// the first securities row has type 19 and account type 2, which the first test expects to
		// be rewritten.
		return fisc12("Vorjahr.fisc12", "2012", "<MDT_CName>Vorjahr</MDT_CName><MDT_CVorname>Hans</MDT_CVorname>"
				+ "<MDT_CTransaktionsNummer>T-12</MDT_CTransaktionsNummer>"
				+ "<HA1_TblKinder><Row><HA1_CKindVorname>Lena</HA1_CKindVorname></Row>"
				+ "<Row><HA1_CKindVorname>Tim</HA1_CKindVorname></Row></HA1_TblKinder>"
				+ "<WV0_Tbl><Row><WV0_CBezeichnung>Sparkonto</WV0_CBezeichnung><WV0_NWertschriftArt>19</WV0_NWertschriftArt>"
				+ "<WV0_NKontoArt>2</WV0_NKontoArt></Row><Row><WV0_CBezeichnung>Aktien</WV0_CBezeichnung>"
				+ "<WV0_NWertschriftArt>3</WV0_NWertschriftArt><WV0_NKontoArt>2</WV0_NKontoArt></Row></WV0_Tbl>");
	}

	/** Wie ein Klick in die Liste "Daten aus Fisc 2012 übernehmen" des Startbildschirms. */
	static void importFromStartScreen(File file) {
		// Posted instead of run and waited for, so the test thread stays free to answer any modal
		// message the import opens.
		SwingUtilities.invokeLater(() -> Start.getInstance().navigate(StartPanel.ACTION_IMPORT, file));
	}

	/** Beantwortet die nächste Meldung (JOptionPane) und liefert ihren Text. */
	static String answer(int value) throws Exception {
		// Polls 200 times with 50 ms pauses, about ten seconds, over all showing dialogs for a
		// JOptionPane.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				List<JOptionPane> panes = w instanceof JDialog && w.isShowing()
						? Program.all(((JDialog) w).getContentPane(), JOptionPane.class) : List.of();
				if (!panes.isEmpty()) {
					Program.onEdt(() -> {
						// The value is set before dispose so that the blocked show call of the
						// pane returns this answer when its dialog closes.
						panes.get(0).setValue(value);
						w.dispose();
					});
					return String.valueOf(panes.get(0).getMessage());
				}
			}
			Thread.sleep(50);
		}
		fail("keine Meldung erschienen");
		return null;
	}

	/** Personalien verlassen ("Zurück"), Änderungen verwerfen: zurück zum Startbildschirm. */
	static void back(StammdatenDialog dialog) throws Exception {
		// Clicked asynchronously because leaving raises the save question; NO discards what the
		// import put into the model.
		SwingUtilities.invokeLater(() -> dialog.getBackButton().doClick());
		answer(JOptionPane.NO_OPTION);
		Program.waitGone(StammdatenDialog.class);
		// No current document means the start screen is shown again.
		assertNull(Program.onEdt(() -> Start.getInstance().getCurrentDocument()));
	}

	@Test
	void importCarriesPersonalDataChildrenAndAdjustedSecuritiesIntoTheNewDeclaration() throws Exception {
		importFromStartScreen(lastYear());
		StammdatenDialog dialog = Program.waitFor(StammdatenDialog.class);
		assertEquals("Vorjahr", Program.onEdt(() -> ((InputField) Program.field(dialog, "nameField")).getText()));
		DataModel model = AppContext.getInstance().getDataModel();
		// The imported model belongs to the year after the one in the file.
		assertEquals(2013, model.getYear());
		TableElement kinder = (TableElement) model.get("HA1_TblKinder");
		assertEquals(2, kinder.getRowCount());
		assertEquals("Tim", kinder.getRowAt(1).getField("HA1_CKindVorname").getText());
		TableElement wv = (TableElement) model.get("WV0_Tbl");
		RowElement konto = wv.getRowAt(0);
		assertEquals("Sparkonto", konto.getField("WV0_CBezeichnung").getText());
		// The first row is rewritten: type 19 becomes 16 and its account type 2 becomes 6, while
		// the second row keeps type 3 and account type 2.
		assertEquals(16, konto.getField("WV0_NWertschriftArt").getDoubleValue(), "Art 19 wird 16");
		assertEquals(6, konto.getField("WV0_NKontoArt").getDoubleValue(), "mit Kontoart 6");
		assertEquals(3, wv.getRowAt(1).getField("WV0_NWertschriftArt").getDoubleValue(), "andere Arten bleiben");
		assertEquals(2, wv.getRowAt(1).getField("WV0_NKontoArt").getDoubleValue());
		assertFalse(model.get("MDT_CTransaktionsNummer").hasData(), "Übermittlung des Vorjahres nicht übernommen");
		// The import counts as an unsaved change, which is why back has to answer the save
		// question.
		assertTrue(model.isDirty());
		back(dialog);
	}

	@Test
	void enterInThePreviousYearListOfTheStartScreenImportsTheChosenFile() throws Exception {
		// The previous-year list is read from a file whose path is a user preference; the test
		// writes one entry, recent.file.0, with forward slashes so that no backslash appears in
		// the value.
		File recent = new File(UserPreferences.getInstance().getProperty("jastine.pub.propfilevorperiode"));
		recent.getParentFile().mkdirs();
		Files.writeString(recent.toPath(), "recent.file.0=" + lastYear().getAbsolutePath().replace("\\", "/") + "\n");
		StartPanel panel = Start.getInstance().getMainFrame().getDetailPanel();
		PickList list = Program.field(panel, "previousYearList");
		// Reload, selection and Enter run in one EDT task, so the list holds the new entry before
		// it is selected and the key is handled.
		SwingUtilities.invokeLater(() -> {
			panel.refreshFileLists();
			list.setSelectedIndex(0);
			panel.keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		StammdatenDialog dialog = Program.waitFor(StammdatenDialog.class);
		assertEquals("Vorjahr", Program.onEdt(() -> ((InputField) Program.field(dialog, "nameField")).getText()));
		back(dialog);
	}

	@Test
	void unreadableFileOrFileOfAnotherYearIsRefused() throws Exception {
		// A file that is not XML and a file carrying the new year instead of the previous one must
		// each be refused with one message that names the file and the expected year.
		File broken = new File(dir, "Kaputt.fisc12");
		Files.write(broken.toPath(), "kein XML".getBytes(StandardCharsets.UTF_8));
		File thisYear = fisc12("Diesjahr.fisc12", "2013", "<MDT_CName>Neu</MDT_CName>");
		for (File file : new File[] { broken, thisYear }) {
			importFromStartScreen(file);
			String message = answer(JOptionPane.OK_OPTION);
			assertTrue(message.contains(file.getName()) && message.contains("2012"), message);
			// Waits for the event queue to drain before checking that no document was opened.
			Program.idle();
			assertNull(Program.onEdt(() -> Start.getInstance().getCurrentDocument()));
		}
	}

	@Test
	void backupOfACrashedSessionIsOfferedBeforeTheImport() throws Exception {
		// The backup is placed under backup beside the directory of the log file.
		File backup = new File(new File(JfwApplication.current.getLogFilePath()).getParentFile(), "backup/unbenannt.1.bak");
		backup.getParentFile().mkdirs();
		Files.write(backup.toPath(), "<StEDaten version=\"2.0.0\" year=\"2013\"><StaticElements><MDT_CName>Sicherung</MDT_CName></StaticElements></StEDaten>"
				.getBytes(StandardCharsets.UTF_8));
		importFromStartScreen(lastYear());
		// Cancel on the backup question stops the import altogether and keeps the backup file.
		assertTrue(answer(JOptionPane.CANCEL_OPTION).contains("Sicherungskopie"));
		Program.idle();
		assertNull(Program.onEdt(() -> Start.getInstance().getCurrentDocument()), "abgebrochen: Startbildschirm");
		assertTrue(backup.isFile());

		importFromStartScreen(lastYear());
		// NO discards the backup and lets the import go on.
		answer(JOptionPane.NO_OPTION);
		StammdatenDialog dialog = Program.waitFor(StammdatenDialog.class);
		assertEquals("Vorjahr", Program.onEdt(() -> ((InputField) Program.field(dialog, "nameField")).getText()));
		assertFalse(backup.exists(), "Nein verwirft die Sicherung");
		back(dialog);
	}
}
