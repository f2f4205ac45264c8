/*
 * Tests the options dialog. Apply and OK write the settings to the user's properties file, Cancel
 * discards changes, and Defaults resets them. It also covers the colour tab, which depends on the
 * context type, the help pages opened from each tab, the proxy check and the dialog zoom. Each
 * test opens the dialog through the options action and closes it with a button, then waits until
 * it is gone. Persistence is checked against a fresh UserPreferences read from the file, not
 * against the in-memory instance.
 */
package ch.talterio.jastine.pub.tg.nat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talterio.actions.OptionsAction;
import ch.talterio.jastine.context.ContextSettings;
import ch.talterio.jastine.io.document.OutputWriter;
import ch.talterio.jastine.pub.colors.AlternativeColorPanel;
import ch.talterio.jastine.pub.colors.ColorPanel;
import ch.talterio.jastine.pub.colors.DefaultColorPanel;
import ch.talterio.jastine.pub.config.Settings;
import ch.talterio.jastine.pub.tg.nat.dialogs.OptionsDialog;
import ch.talterio.jastine.view.window.help.HelpWindow;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.ui.ActionButton;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.ComboBox;
import ch.talterio.jfw.ui.RadioButton;
import ch.talterio.jfw.ui.TabPane;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.testutil.Program;

import java.awt.Color;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Optionen: Übernehmen, OK, Abbrechen, Standardwerte, Farben, Hilfe. */
class OptionsTest {

	static Start start;

	@BeforeAll
	static void startProgram() throws Exception {
		start = Program.start();
	}

	/**
	 * Opens the dialog through its action, the same path as the menu, and waits until it is
	 * showing.
	 */
	static OptionsDialog open() throws Exception {
		Program.perform(OptionsAction.class);
		return Program.waitFor(OptionsDialog.class);
	}

	/** Die Einstellungen, wie sie ein neuer Programmstart aus der Datei liest. */
	static UserPreferences reloaded() throws Exception {
		// A separate instance loaded from the file sees only what was written to disk. Unsaved
		// changes held by the shared instance do not show up here.
		UserPreferences prefs = new UserPreferences();
		prefs.load(new Properties(), new File(Start.getUserFiscDir(), "Fisc2013.properties"));
		return prefs;
	}

	@Test
	void applyAndOkPersistTheSettingsCancelDiscardsAndDefaultsReset() throws Exception {
		OptionsDialog dialog = open();
		ComboBox interval = Program.field(dialog, "autosaverIntervalCombo");
		CheckBox news = Program.field(dialog, "showWhatsNewBox");
		CheckBox pdfCopy = Program.field(dialog, "savePdfCheckBox");
		Program.onEdt(() -> {
			interval.setSelectedIndex(4); // 10 Min.
			news.setSelected(true);
			pdfCopy.setSelected(true);
		});
		FileJobsTest.press(dialog, "Übernehmen");
		// Apply shows a message that mentions a restart. The test answers it with OK and checks
		// its text.
		assertTrue(FileJobsTest.reply(JOptionPane.OK_OPTION).contains("Neustart"));
		Program.idle();
		// Apply keeps the dialog open, unlike OK.
		assertTrue(dialog.isShowing());
		assertEquals(10, reloaded().getInteger(Settings.AUTOSAVE_INTERVAL));
		assertTrue(reloaded().getBoolean(Settings.SHOW_NEWS_ON_START), "derselbe Schlüssel wie beim Start");
		assertTrue(reloaded().getBoolean(Settings.SAVE_PDF_COPY));
		// The new interval must also reach OutputWriter's static field, not just the file.
		assertEquals(10, (Integer) FileJobsTest.staticField(OutputWriter.class, "interval"), "an die Sicherung übergeben");
		FileJobsTest.press(dialog, "OK");
		Program.waitGone(OptionsDialog.class);

		dialog = open();
		CheckBox reopenedPdfCopy = Program.field(dialog, "savePdfCheckBox");
		Program.onEdt(() -> reopenedPdfCopy.setSelected(false));
		FileJobsTest.press(dialog, "Abbrechen");
		Program.waitGone(OptionsDialog.class);
		// Cancel must leave the in-memory setting as OK saved it, which is still selected.
		assertTrue(UserPreferences.getInstance().getBoolean(Settings.SAVE_PDF_COPY), "verworfen");

		dialog = open();
		ComboBox reopenedInterval = Program.field(dialog, "autosaverIntervalCombo");
		FileJobsTest.press(dialog, "Standardwerte");
		Program.idle();
		// Defaults resets the interval selection to 5 minutes. After OK, 5 is in the file and the
		// PDF-copy flag is off.
		assertEquals("5 Min.", Program.onEdt(() -> reopenedInterval.getSelectedItem().toString()));
		FileJobsTest.press(dialog, "OK");
		Program.waitGone(OptionsDialog.class);
		assertEquals(5, reloaded().getInteger(Settings.AUTOSAVE_INTERVAL));
		assertFalse(reloaded().getBoolean(Settings.SAVE_PDF_COPY));
	}

	@Test
	void colourTabFollowsTheContextTypeAndHelpShowsTheMappedPage() throws Exception {
		// The stored error colour is set before the dialog opens, so the colour panel has to load
		// it.
		UserPreferences.getInstance().put(ColorPanel.ERROR, "#102030");
		// Context type 1 selects the alternative colour panel. With the key removed, the default
		// panel is used.
		UserPreferences.getInstance().put(ContextSettings.TYPE_KEY, 1);
		OptionsDialog dialog = open();
		assertTrue(Program.field(dialog, "colorPanel") instanceof AlternativeColorPanel);
		FileJobsTest.press(dialog, "Abbrechen");
		Program.waitGone(OptionsDialog.class);
		UserPreferences.getInstance().remove(ContextSettings.TYPE_KEY);
		dialog = open();
		ColorPanel colors = Program.field(dialog, "colorPanel");
		assertTrue(colors instanceof DefaultColorPanel);
		JButton[] buttons = Program.field(colors, "buttons");
		// 0x102030 is the same RGB value as the stored "#102030". The test expects it on the
		// fourth colour button.
		assertEquals(new Color(0x102030), buttons[3].getBackground(), "gespeicherte Farbe geladen");

		FileJobsTest.press(dialog, "Hilfe");
		assertEquals(27, HelpAndLinksTest.shownPage(instructions()), "hilfeWeitere");
		TabPane tabs = Program.field(dialog, "tabbedPane");
		// Switching to the second tab changes which help page the Help button opens, from 27 to
		// 28.
		Program.onEdt(() -> tabs.setSelectedIndex(1));
		FileJobsTest.press(dialog, "Hilfe");
		assertEquals(28, HelpAndLinksTest.shownPage(instructions()), "hilfeFarbe");
		FileJobsTest.press(dialog, "Abbrechen");
		Program.waitGone(OptionsDialog.class);
	}

	@Test
	void manualProxyWithoutServerAndPortShowsTheHint() throws Exception {
		OptionsDialog dialog = open();
		RadioButton manual = Program.field(dialog, "proxyManualRadio");
		Program.onEdt(() -> manual.setSelected(true));
		FileJobsTest.press(dialog, "Übernehmen");
		assertEquals("Bitte geben Sie Proxy-Server und Port an.", FileJobsTest.reply(JOptionPane.OK_OPTION));
		FileJobsTest.press(dialog, "Abbrechen");
		Program.waitGone(OptionsDialog.class);
	}

	@Test
	void dialogTextsFollowTheDialogZoom() throws Exception {
		// The zoom is set before opening and reset straight after. The fonts keep the factor
		// because they are sized when the dialog is built, so a 12-point label becomes 18 points.
		SystemTools.setDialogZoom(1.5); // wie Start mit factor.zoom.dialog=1.5
		OptionsDialog dialog = open();
		SystemTools.setDialogZoom(1.0);
		TextLabel label = Program.field(dialog, "zoomLabel");
		ActionButton button = Program.field(dialog, "resetDefaultsButton");
		assertEquals(UIManager.getFont("Label.font").getSize2D() * 1.5f, label.getFont().getSize2D(), 0.01f);
		assertEquals(UIManager.getFont("Button.font").getSize2D() * 1.5f, button.getFont().getSize2D(), 0.01f);
		FileJobsTest.press(dialog, "Abbrechen");
		Program.waitGone(OptionsDialog.class);
	}

	@Test
	void cancelAfterApplyDiscardsOnlyTheLaterChanges() throws Exception {
		OptionsDialog dialog = open();
		CheckBox news = Program.field(dialog, "showWhatsNewBox");
		CheckBox pdfCopy = Program.field(dialog, "savePdfCheckBox");
		// Remembers the initial state so the later toggle can be undone in either direction.
		boolean before = pdfCopy.isSelected();
		Program.onEdt(() -> news.setSelected(true));
		FileJobsTest.press(dialog, "Übernehmen");
		Program.idle();
		Program.onEdt(() -> pdfCopy.setSelected(!before));
		FileJobsTest.press(dialog, "Abbrechen");
		Program.waitGone(OptionsDialog.class);
		// Writes the shared preferences to the file, so the reloaded instance sees what is kept in
		// memory after Cancel.
		UserPreferences.getInstance().save();
		assertTrue(reloaded().getBoolean(Settings.SHOW_NEWS_ON_START), "übernommen");
		// The Apply before Cancel keeps the news flag. The PDF-copy change made after Apply must
		// be gone.
		assertEquals(before, reloaded().getBoolean(Settings.SAVE_PDF_COPY), "nach Übernehmen verworfen");
	}

	static HelpWindow instructions() throws Exception {
		return HelpAndLinksTest.window(start, "instructionWindow");
	}
}
