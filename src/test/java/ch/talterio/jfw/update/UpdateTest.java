/*
 * Runs the real program once for the whole class with its startup update check enabled, then
 * drives update checks and the program-update action against two local HTTP servers. One server
 * serves the STAND_IN folder; the other serves descriptors and packages that descriptor writes
 * into a temporary folder. The running program, the user preferences and the install directory are
 * shared by all tests, so each test first points update.url at its own descriptor. Every dialog
 * the program opens blocks the thread that opened it, so checks run on background threads or
 * through Program.perform, while answer polls for the dialog, answers it and returns its text.
 */
package ch.talterio.jfw.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ch.talterio.actions.ProgramUpdateAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.pub.tg.nat.AppConstants;
import ch.talterio.jastine.pub.tg.nat.ProgramStartTest;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.update.check.UpdateChecker;
import ch.talterio.testutil.Program;
import ch.talterio.update.stub.UpdateServer;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Update-Prüfung beim Start und Programm-Update gegen den Stand-in des Update-Servers. */
class UpdateTest {

	/**
	 * Made absolute when the class loads, before the setup changes user.dir.
	 */
	static final File STAND_IN = new File("stubs/update").getAbsoluteFile();
	static HttpServer server;
	static HttpServer tempServer;
	static File tempDir;
	/**
	 * Texts of the three startup dialogs in the order they appeared.
	 */
	static final List<String> startMessages = new ArrayList<>();

	/** Startet das Programm wie der Benutzer, ohne "noupdatecheck", und beantwortet die Fragen mit Ja. */
	@BeforeAll
	static void startProgramWithUpdateCheck() throws Exception {
		server = UpdateServer.start(STAND_IN, 0);
		tempDir = Files.createTempDirectory("update-src").toFile();
		tempServer = UpdateServer.start(tempDir, 0);
		File home = Files.createTempDirectory("fisc-user").toFile();
		// Fresh temporary folders keep the preferences and files of this run apart from any other
		// run.
		System.setProperty("user.home", home.getAbsolutePath());
		System.setProperty("user.dir", Files.createTempDirectory("fisc-install").toString());
		File fiscDir = new File(home, ".Kanton TG/Fisc2013");
		fiscDir.mkdirs();
		// The properties file the program reads at start: news turned off, and update.url pointing
		// at the descriptor on the first server; the colon is escaped in properties-file style,
		// and ISO-8859-1 is the encoding of properties files.
		Files.write(new File(fiscDir, "Fisc2013.properties").toPath(), ("news.showonstart=false\nupdate.url="
				+ url(server, "fisc2013-update.properties").replace(":", "\\:") + "\n").getBytes(StandardCharsets.ISO_8859_1));
		// Start.main gets its own thread because its modal dialogs block it until answer, polling
		// from this thread, closes them.
		Thread main = new Thread(() -> {
			try {
				Start.main(new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		main.start();
		// Yes to the first two questions and OK to the closing message;
		// startupCheckFindsNewerVersionAndUpdaterStoresTheCheckedPackage checks their texts.
		startMessages.add(answer(JOptionPane.YES_OPTION, false));
		startMessages.add(answer(JOptionPane.YES_OPTION, false));
		startMessages.add(answer(JOptionPane.OK_OPTION, false));
		// Waits at most 20 s; join returns after that even if the thread is still running, and
		// idle then lets the EDT finish its pending events.
		main.join(20000);
		Program.idle();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
		tempServer.stop(0);
		// Removes the package stored by the startup update; deleting the folder succeeds only if
		// nothing else is left in it.
		File stored = new File(SystemTools.getInstallDir(), "update/fisc2013-13.0.1.zip");
		stored.delete();
		stored.getParentFile().delete();
	}

	static String url(HttpServer s, String file) {
		// Takes the port from the running server's address rather than from the value passed at
		// start.
		return "http://localhost:" + s.getAddress().getPort() + "/update/" + file;
	}

	/** Beschreibung im Ordner des zweiten Stand-ins; update.url zeigt darauf. */
	static void descriptor(String name, String version, String pkg, String sha1) throws Exception {
		// Each package is a copy of the same zip from STAND_IN under the name pkg. The size comes
		// from that zip's length, and sha1 is written as given, so the test decides whether the
		// checksum matches; for example, "tampered.properties" gets version=13.0.2,
		// package=fisc2013-13.0.2.zip and a foreign sha1.
		File zip = new File(STAND_IN, "fisc2013-13.0.1.zip");
		Files.copy(zip.toPath(), new File(tempDir, pkg).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Files.write(new File(tempDir, name).toPath(), ("version=" + version + "\npackage=" + pkg + "\nsize=" + zip.length()
				+ "\nsha1=" + sha1 + "\n").getBytes(StandardCharsets.ISO_8859_1));
		// From here on, each check reads this descriptor through the second server.
		UserPreferences.getInstance().put("update.url", url(tempServer, name));
	}

	/** Beantwortet die nächste Meldung (auf Wunsch mit "nicht mehr anzeigen") und liefert ihren Text. */
	static String answer(int value, boolean neverAgain) throws Exception {
		// Polls 300 times at 50 ms, about 15 s, over the showing JDialogs and takes the first
		// JOptionPane found.
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				List<JOptionPane> panes = w instanceof JDialog && w.isShowing()
						? Program.all(((JDialog) w).getContentPane(), JOptionPane.class) : List.of();
				if (!panes.isEmpty()) {
					Object message = panes.get(0).getMessage();
					// Check boxes, value and dispose are set on the EDT; the code that showed the
					// dialog then reads the chosen value from the pane.
					Program.onEdt(() -> {
						Program.all(panes.get(0), JCheckBox.class).forEach(box -> box.setSelected(neverAgain));
						panes.get(0).setValue(value);
						w.dispose();
					});
					// A message given as an array yields only its first element, the text the
					// tests search.
					return String.valueOf(message instanceof Object[] ? ((Object[]) message)[0] : message);
				}
			}
			Thread.sleep(50);
		}
		fail("keine Meldung erschienen");
		return null;
	}

	/** Die Prüfung, wie Start sie nach der Frage aufruft. */
	static Thread checkInBackground() {
		// Needs its own thread because the check opens modal dialogs; the caller answers them and
		// may join the thread.
		Thread check = new Thread(() -> {
			UpdateChecker.setInteractive(true);
			UpdateChecker.checkForUpdates(AppConstants.CONFIG_FILE_NAME, false);
		});
		check.start();
		return check;
	}

	@Test
	void startupCheckFindsNewerVersionAndUpdaterStoresTheCheckedPackage() throws Exception {
		assertTrue(startMessages.get(0).contains("neueren Programmversion"), startMessages.toString());
		assertTrue(startMessages.get(1).contains("13.0.1") && startMessages.get(1).contains("13.0.0"), startMessages.toString());
		File stored = new File(SystemTools.getInstallDir(), "update/fisc2013-13.0.1.zip");
		assertTrue(startMessages.get(2).contains(stored.getPath()) && startMessages.get(2).contains("neu"), startMessages.toString());
		// The stored package must equal the zip from STAND_IN byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(STAND_IN, "fisc2013-13.0.1.zip").toPath()), Files.readAllBytes(stored.toPath()));
	}

	@Test
	void sameVersionIsUpToDateUntilNeverAgainAndMissingSourceIsReported() throws Exception {
		// The descriptor's version equals the running version, so the check reports that the
		// program is up to date.
		descriptor("same.properties", JfwApplication.current.getVersion(), "same.zip", "0");
		Thread check = checkInBackground();
		// Answering with the never-again box ticked must store OK_OPTION under
		// update.uptodate.nevershowagainanswer.
		assertTrue(answer(JOptionPane.OK_OPTION, true).contains("neuesten Stand"));
		check.join(10000);
		assertEquals(JOptionPane.OK_OPTION, UserPreferences.getInstance().getInteger("update.uptodate.nevershowagainanswer"));
		Thread again = checkInBackground();
		// With the stored answer, the second check shows no dialog; had it shown one, the thread
		// would still be blocked after the 10 s join, and isAlive would fail the test.
		again.join(10000);
		assertFalse(again.isAlive(), "nach \"nicht mehr anzeigen\" keine Meldung");

		// This descriptor is never written, so the check must report that it could not be read and
		// name the file.
		UserPreferences.getInstance().put("update.url", url(tempServer, "fehlt.properties"));
		checkInBackground();
		String message = answer(JOptionPane.OK_OPTION, false);
		assertTrue(message.contains("nicht gelesen") && message.contains("fehlt.properties"), message);
	}

	@Test
	void updaterInstallsThePackageAndOneThatCannotBeUnpackedChangesNothing() throws Exception {
		File installed = new File(SystemTools.getInstallDir(), "LIESMICH.txt");
		// Deleted first, so afterwards its text can only come from the installed package.
		installed.delete();
		byte[] zip = Files.readAllBytes(new File(STAND_IN, "fisc2013-13.0.1.zip").toPath());
		descriptor("install.properties", "13.0.3", "fisc2013-13.0.3.zip", SystemTools.computeHash(zip));
		Program.perform(ProgramUpdateAction.class);
		assertTrue(answer(JOptionPane.OK_OPTION, false).contains("neu"));
		assertTrue(Files.readString(installed.toPath()).contains("Update 13.0.1"));
		// Sorted path list of the install folder; any file the failed update adds, such as a
		// stored package, makes the lists differ. File contents are not compared.
		List<String> before = Files.walk(installed.toPath().getParent()).map(String::valueOf).sorted().toList();
		// Flipping one bit keeps the length, so the size in the descriptor still matches. The hash
		// is taken over the altered bytes, so the checksum passes too. The write below replaces
		// the intact copy that descriptor made.
		zip[60] ^= 1;
		descriptor("broken.properties", "13.0.4", "fisc2013-13.0.4.zip", SystemTools.computeHash(zip));
		Files.write(new File(tempDir, "fisc2013-13.0.4.zip").toPath(), zip);
		Program.perform(ProgramUpdateAction.class);
		assertTrue(answer(JOptionPane.OK_OPTION, false).contains("fehlgeschlagen"));
		assertEquals(before, Files.walk(installed.toPath().getParent()).map(String::valueOf).sorted().toList());
	}

	@Test
	void declarationThatCannotBeSavedStopsTheUpdate() throws Exception {
		ProgramStartTest.newDeclaration("Muster", "123456", "12.03.1961");
		// A regular file used as the parent folder makes saving to that path fail.
		File notADirectory = Files.createTempFile("fisc", ".txt").toFile();
		// Gives the document that path and changes a value, so it has unsaved changes.
		Program.onEdt(() -> {
			Start.getInstance().getCurrentDocument().setFile(new File(notADirectory, "Muster.fisc13"));
			((ValueElement) AppContext.getInstance().getDataModel().get("HA2_NRente")).setValue(1234);
		});
		descriptor("unsaved.properties", "13.0.5", "fisc2013-13.0.5.zip", SystemTools.computeHash(
				Files.readAllBytes(new File(STAND_IN, "fisc2013-13.0.1.zip").toPath())));
		Program.perform(ProgramUpdateAction.class);
		// Yes to the save question; saving then fails, and the next message names the file that
		// stands in the way.
		assertTrue(answer(JOptionPane.YES_OPTION, false).contains("speichern"));
		assertTrue(answer(JOptionPane.OK_OPTION, false).contains(notADirectory.getName()));
		Program.idle();
		assertFalse(new File(SystemTools.getInstallDir(), "update/fisc2013-13.0.5.zip").exists(), "kein Update ohne Speichern");
		// Clears the changed flag so that no later test meets the save question.
		Program.onEdt(() -> AppContext.getInstance().getDataModel().clearChanged());
	}

	@Test
	void packageWithWrongChecksumIsNotStored() throws Exception {
		// The checksum does not match the package, so the update must fail and nothing may be
		// stored.
		descriptor("tampered.properties", "13.0.2", "fisc2013-13.0.2.zip", "0123456789abcdef0123456789abcdef01234567");
		Program.perform(ProgramUpdateAction.class);
		assertTrue(answer(JOptionPane.OK_OPTION, false).contains("fehlgeschlagen"));
		assertFalse(new File(SystemTools.getInstallDir(), "update/fisc2013-13.0.2.zip").exists());
	}
}
