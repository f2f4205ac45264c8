/*
 * Tests the help window, the law-code pages, the "what's new" document, the external PDF viewer in
 * restricted mode, the info dialog and the internet links. The whole class shares one started
 * program and one declaration, both created in the setup. A small shell script stands in for both
 * the browser and the PDF program. Each call appends its arguments as one line to the calls file.
 * The waiting helpers poll that file, and shownPage and window are also reused by OptionsTest.
 */
package ch.talterio.jastine.pub.tg.nat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ch.talterio.actions.HelpAction;
import ch.talterio.actions.InfoAction;
import ch.talterio.actions.InternetLink1Action;
import ch.talterio.actions.InternetLink2Action;
import ch.talterio.actions.InternetLink3Action;
import ch.talterio.actions.InternetLink5Action;
import ch.talterio.actions.InternetLink6Action;
import ch.talterio.actions.InternetLink7Action;
import ch.talterio.actions.InternetLink8Action;
import ch.talterio.actions.InternetLink9Action;
import ch.talterio.actions.LawCodesAction;
import ch.talterio.actions.WhatsNewAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.view.cell.FormCell;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.pub.config.Settings;
import ch.talterio.jastine.pub.tg.nat.dialogs.AboutDialog;
import ch.talterio.jastine.pub.tg.nat.dialogs.PdfViewerDialog;
import ch.talterio.jastine.pub.tg.nat.dialogs.PreviewDialog;
import ch.talterio.jastine.view.preview.html.PreviewPane;
import ch.talterio.jastine.view.window.help.HelpWindow;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.actions.ActionFactory;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.testutil.Program;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Anleitung, Wegleitung, Neuerungen, externes PDF-Programm, eingeschränkter Modus, Info; Links. */
class HelpAndLinksTest {

	/**
	 * The running program, shared by every test here and by OptionsTest through instructions().
	 */
	static Start start;
	/** Datei, in die das Skript, das Browser bzw. PDF-Programm vertritt, seine Argumente schreibt */
	static File calls;
	/**
	 * Path of the recording script, set as the browser or PDF viewer command by the tests that
	 * need it.
	 */
	static String script;

	@BeforeAll
	static void startWithCourseListAndDeclaration() throws Exception {
		// The temporary directory serves as the program's data directory and also holds the script
		// and its output file.
		File db = Files.createTempDirectory("fisc-db").toFile();
		// The course-list attributes reappear in the info dialog, where the test expects
		// "Kursliste: 15.01.2014 2013.1".
		Files.writeString(new File(db, "kursliste.xml").toPath(), "<kursliste version=\"2013.1\" erzeugungsDatum=\"15.01.2014\"/>");
		calls = new File(db, "calls.txt");
		File sh = new File(db, "record.sh");
		// Each call appends all of the script's arguments as one line, so the Nth call becomes the
		// Nth line of the calls file.
		Files.writeString(sh.toPath(), "#!/bin/sh\necho \"$@\" >> '" + calls.getPath() + "'\n");
		// Without the execute bit the program could not run the script as a command.
		sh.setExecutable(true);
		script = sh.getPath();
		start = Program.start("db=" + db.getPath());
		ProgramStartTest.newDeclaration("Muster", "123456", "12.03.1961");
	}

	@Test
	void instructionsAndLawCodesShowTheirMappedPages() throws Exception {
		Program.perform(HelpAction.class);
		assertEquals(1, shownPage(window(start, "instructionWindow")), "default");

		// Adds a child row and fills its name on the event thread, so that a cell for
		// HA1_CKindName exists on the current page.
		Program.onEdt(() -> ((TableElement) AppContext.getInstance().getDataModel().get("HA1_TblKinder")).addRow()
				.getField("HA1_CKindName").setValue("Muster"));
		FormCell name = null;
		// Keeps the last matching cell. If no cell matches, name stays null and the next call to
		// setFocusComponent fails.
		for (FormCell cell : Program.all(AppContext.getInstance().getCurrentPage(), FormCell.class)) {
			if ("HA1_CKindName".equals(cell.getElement().getName())) {
				name = cell;
			}
		}
		LawCodesAction lawCodes = ActionFactory.get(LawCodesAction.class);
		// With focus in the child-name editor, the law codes should open at the page mapped to
		// that field. Focus on the status label has no field, so it falls back to the form page.
		lawCodes.setFocusComponent(name.getEditor());
		Program.perform(LawCodesAction.class);
		assertEquals(3, shownPage(window(start, "helpWindow")), "§ 37 StG des Felds");
		lawCodes.setFocusComponent(start.getStatusLabel());
		Program.perform(LawCodesAction.class);
		assertEquals(2, shownPage(window(start, "helpWindow")), "Formularseite HA1");
	}

	@Test
	void whatsNewFromTheHelpMenuAndInTheExternalViewer() throws Exception {
		// Turns the news-on-start flag on first, so the later assertion shows that the dialog
		// opened from the menu leaves it untouched.
		UserPreferences.getInstance().put(Settings.SHOW_NEWS_ON_START, true);
		Program.perform(WhatsNewAction.class);
		PreviewDialog dialog = Program.waitFor(PreviewDialog.class);
		CheckBox switchOff = Program.field(dialog, "previewCheckBox");
		assertFalse(switchOff.isShowing(), "ohne Schalter");
		FileJobsTest.press(dialog, "OK");
		Program.waitGone(PreviewDialog.class);
		assertTrue(UserPreferences.getInstance().getBoolean(Settings.SHOW_NEWS_ON_START));

		UserPreferences.getInstance().put("pdf.viewer.useexternal", true);
		// The path is quoted so spaces in the temp directory survive. The viewer is expected to
		// receive the PDF path as its argument.
		UserPreferences.getInstance().put("pdf.viewer.cmd", "\"" + script + "\" %1");
		// Deleting the old output makes this call the first line that waitCall reads.
		Files.deleteIfExists(calls.toPath());
		try {
			Program.perform(WhatsNewAction.class);
			assertTrue(waitCall().endsWith("Neuerungen.pdf"));
		} finally {
			UserPreferences.getInstance().put("pdf.viewer.useexternal", false);
		}
	}

	@Test
	void restrictedModeAsksForThePdfViewerBeforeTheGuide() throws Exception {
		UserPreferences.getInstance().put("restricted", true);
		// An empty viewer command makes restricted mode ask for one before it opens the guide.
		UserPreferences.getInstance().put("pdf.viewer.cmd", "");
		Files.deleteIfExists(calls.toPath());
		try {
			Program.perform(LawCodesAction.class);
			FileJobsTest.press(Program.waitFor(PdfViewerDialog.class), "Abbrechen");
			Program.waitGone(PdfViewerDialog.class);
			Program.perform(LawCodesAction.class);
			PdfViewerDialog dialog = Program.waitFor(PdfViewerDialog.class);
			InputField command = Program.field(dialog, "commandField");
			Program.onEdt(() -> command.setText("\"" + script + "\" %1"));
			FileJobsTest.press(dialog, "OK");
			// waitCall reads the first line, so a file opened by the earlier cancel would have
			// taken that line and failed the check.
			assertTrue(waitCall().endsWith("Wegleitung.pdf"), "das Skript ist der erste Aufruf: Abbrechen öffnet nichts");
		} finally {
			UserPreferences.getInstance().put("restricted", false);
		}
	}

	@Test
	void infoShowsVersionsCourseListAndAppInfos() throws Exception {
		Program.perform(InfoAction.class);
		AboutDialog about = Program.waitFor(AboutDialog.class);
		List<String> texts = new ArrayList<>();
		for (JLabel label : Program.all(about, JLabel.class)) {
			texts.add(label.getText());
		}
		assertTrue(texts.contains("Kursliste: 15.01.2014 2013.1"), texts.toString());
		assertTrue(texts.contains("Java-Version " + JfwApplication.getJavaVersion()), texts.toString());
		assertTrue(texts.stream().anyMatch(t -> t != null && t.startsWith("(Build ")), texts.toString());
		FileJobsTest.press(about, "Programm-Informationen");
		JDialog infos = null;
		// Polls for up to about 5 seconds (100 × 50 ms) until a showing dialog with this title
		// appears.
		for (int i = 0; i < 100 && infos == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && "Programm-Informationen".equals(((JDialog) w).getTitle())) {
					infos = (JDialog) w;
				}
			}
		}
		Program.idle();
		String jars = Program.all(infos, JTextComponent.class).get(0).getText();
		assertTrue(jars.contains("pdfbox"), jars);
		// The info dialog should also show the path of the application's log file as one of its
		// labels.
		assertTrue(Program.all(infos, JLabel.class).stream().anyMatch(l -> JfwApplication.current.getLogFilePath().equals(l.getText())));
		FileJobsTest.press(infos, "Abbrechen");
		FileJobsTest.press(about, "Abbrechen");
	}

	@Test
	void eightLinksOpenTheirAddressesInTheBrowser() throws Exception {
		UserPreferences.getInstance().put("browser.cmd", script);
		Files.deleteIfExists(calls.toPath());
		// InternetLink4Action is not in the list, so exactly eight links are checked.
		List<Class<? extends Action>> links = List.of(InternetLink1Action.class, InternetLink2Action.class, InternetLink3Action.class,
				InternetLink5Action.class, InternetLink6Action.class, InternetLink7Action.class, InternetLink8Action.class,
				InternetLink9Action.class);
		List<String> expected = new ArrayList<>();
		for (Class<? extends Action> link : links) {
			// "InternetLink" has 12 characters, so charAt(12) is the link's digit. For example,
			// InternetLink7Action reads the message key _menuItemInetLinksWWW7.
			expected.add(Messages.getInstance().getString("_menuItemInetLinksWWW" + link.getSimpleName().charAt(12)));
			Program.perform(link);
			// Waits after each link, so the lines in the file keep the order of the list.
			waitLines(expected.size());
		}
		// The browser must receive each address unchanged and in order, one call per link.
		assertEquals(expected, Files.readAllLines(calls.toPath()));
		assertTrue(expected.stream().allMatch(url -> url.startsWith("https://")), expected.toString());
	}

	/** Nummer der Seite (ab 1) oben im Hilfefenster. */
	static int shownPage(HelpWindow window) throws Exception {
		Program.idle();
		Program.idle();
		PreviewPane pane = Program.field(window, "pane");
		JPanel pages = Program.field(pane, "pagePanel");
		assertTrue(window.isShowing());
		// Reads the scroll position and page positions on the event thread, where Swing state must
		// be accessed.
		return Program.onEdt(() -> {
			int y = pane.getViewport().getViewPosition().y;
			int page = 1;
			for (int i = 0; i < pages.getComponentCount(); i++) {
				// Returns the last page whose top, less a 10-pixel margin, is at or above the
				// viewport top. With pages at y = 0, 800 and 1600 and the view at y = 795, 790 ≤
				// 795 gives page 2.
				if (pages.getComponent(i).getY() - 10 <= y) {
					page = i + 1;
				}
			}
			return page;
		});
	}

	/** Das Hilfefenster (Feld von Start), sobald es sichtbar ist. */
	static HelpWindow window(Start start, String name) throws Exception {
		// Looks up the window by field name, because Start creates it only when help is first
		// opened. Retries for up to about 5 seconds.
		for (int i = 0; i < 100; i++) {
			Program.idle();
			HelpWindow window = Program.field(start, name);
			if (window != null && window.isShowing()) {
				return window;
			}
			Thread.sleep(50);
		}
		fail(name + " nicht sichtbar");
		// Not reached, because fail throws. The return only satisfies the compiler.
		return null;
	}

	/** Wartet auf den ersten Aufruf des Skripts und liefert sein Argument. */
	static String waitCall() throws Exception {
		waitLines(1);
		// Trims the trailing space or line end that echo may leave around the argument.
		return Files.readAllLines(calls.toPath()).get(0).trim();
	}

	static void waitLines(int count) throws Exception {
		for (int i = 0; i < 100; i++) {
			// Returns as soon as the file has at least count lines. It fails after about 5 seconds
			// if the script has not been called that often.
			if (calls.isFile() && Files.readAllLines(calls.toPath()).size() >= count) {
				return;
			}
			Thread.sleep(50);
		}
		fail("Skript nicht " + count + "-mal aufgerufen");
	}
}
