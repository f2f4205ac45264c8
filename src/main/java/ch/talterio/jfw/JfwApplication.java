package ch.talterio.jfw;

import ch.talterio.jfw.config.DefaultConfiguration;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Die laufende Anwendung: Argumente, Konfiguration, Einstellungen, Log, Startfortschritt und
 * Hauptfenster. Die Instanz ist {@link #current}.
 */
public class JfwApplication {

	public static final int PLATFORM_OTHER = 0;
	public static final int PLATFORM_WINDOWS = 1;
	public static final int PLATFORM_MAC = 2;

	public static final int MODE_NORMAL = 1;
	/** eingeschränkter Modus: Ausgabe nur als PDF, externer PDF-Betrachter */
	public static final int MODE_RESTRICTED = 2;

	private static final Logger logger = Logger.getLogger("jfw.JfwApplication");

	/** die laufende Anwendung */
	public static JfwApplication current;

	private final String[] args;
	private final Class<?> mainClass;
	private final String profileName;
	private final String userSettingsDir;
	private final DefaultConfiguration defaults;
	private final String configFileName;
	private final Window window;
	private final boolean singleInstance;

	private String version = "";
	private JFrame mainFrame;
	private JWindow splashWindow;
	private JProgressBar progressBar;
	private int stepCount;
	private boolean shuttingDown;
	/** bleibt offen, solange das Programm läuft */
	private FileChannel lockChannel;

	/**
	 * @param profileName Name des Profils (Einstellungs- und Log-Datei)
	 * @param userSettingsDir Einstellungsverzeichnis des Benutzers (mit Separator)
	 * @param window Fenster für Meldungen, bis das Hauptfenster gesetzt ist
	 * @param singleInstance nur eine laufende Instanz zulassen (siehe {@link #checkStart(boolean)})
	 */
	public JfwApplication(String[] args, Class<?> mainClass, String profileName, String userSettingsDir,
			DefaultConfiguration defaults, String configFileName, Window window, boolean singleInstance) {
		// Null arguments become an empty array, so hasArgument never fails on them.
		this.args = args == null ? new String[0] : args;
		this.mainClass = mainClass;
		this.profileName = profileName;
		this.userSettingsDir = userSettingsDir;
		this.defaults = defaults;
		this.configFileName = configFileName;
		this.window = window;
		this.singleInstance = singleInstance;
		// The last instance constructed becomes current, and static helpers such as isRestricted
		// read it.
		current = this;
	}

	/**
	 * Richtet das Log ein, liest die Konfiguration (Installationsverzeichnis, sonst Klassenpfad)
	 * und die Einstellungen des Benutzers, bestimmt die Version.
	 */
	public void initialize() throws IOException {
		// The directory must exist before the log, lock and settings files are created in it.
		new File(userSettingsDir).mkdirs();

		Logger root = Logger.getRootLogger();
		// The log is overwritten on every start (append is false).
		root.addAppender(new FileAppender(new PatternLayout("%d{dd.MM.yyyy HH:mm:ss} %-5p [%c] %m%n"),
				getLogFilePath(), false));
		root.setLevel(Level.INFO);

		File installed = new File(SystemTools.getInstallDir(), configFileName);
		// A config file in the installation directory takes precedence over the copy on the
		// classpath.
		try (InputStream in = installed.isFile() ? new FileInputStream(installed)
				: JfwApplication.class.getResourceAsStream("/" + configFileName)) {
			// getResourceAsStream gives null when the resource is absent. try-with-resources skips
			// closing a null stream.
			if (in == null) {
				throw new FileNotFoundException(configFileName);
			}
			defaults.load(in);
		}
		// Needs the defaults loaded just above, so these two steps must keep their order.
		UserPreferences.getInstance().load(defaults, new File(userSettingsDir + profileName + ".properties"));

		// getPackage can be null, and the version is then taken from the settings.
		String manifestVersion = mainClass.getPackage() == null ? null
				: mainClass.getPackage().getImplementationVersion();
		String configVersion = UserPreferences.getInstance().getString("version");
		// Precedence is the manifest Implementation-Version, then the "version" setting, then an
		// empty string.
		version = manifestVersion != null ? manifestVersion : configVersion != null ? configVersion : "";
		logger.info(profileName + " " + version + " gestartet, Java " + getJavaVersion());
	}

	public String getProfileName() {
		return profileName;
	}

	public boolean hasArgument(String argument) {
		return Arrays.asList(args).contains(argument);
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBuildNumber() {
		return UserPreferences.getInstance().getString("build.number");
	}

	public String getBuildRevision() {
		return UserPreferences.getInstance().getString("build.revision");
	}

	/** Name der Log-Datei im Einstellungsverzeichnis */
	public String getLogFileName() {
		return profileName + ".log";
	}

	public String getLogFilePath() {
		return userSettingsDir + getLogFileName();
	}

	/** URLs (file:) der Jar-Dateien im Klassenpfad und der Bibliotheken, die ihr Manifest nennt (java -jar) */
	public Iterator<String> getJarPaths() {
		List<String> jars = new ArrayList<String>();
		// Only .jar entries count; directories on the class path are skipped.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (entry.endsWith(".jar")) {
				File jar = new File(entry).getAbsoluteFile();
				jars.add(jar.toURI().toString());
				try (java.util.jar.JarFile file = new java.util.jar.JarFile(jar)) {
					String libs = file.getManifest() == null ? null : file.getManifest().getMainAttributes().getValue("Class-Path");
					// Class-Path lists space-separated paths relative to the jar's directory. Only
					// files that exist are added.
					for (String lib : libs == null ? new String[0] : libs.trim().split("\\s+")) {
						if (new File(jar.getParentFile(), lib).isFile()) {
							jars.add(new File(jar.getParentFile(), lib).toURI().toString());
						}
					}
				} catch (IOException e) {
					// ohne Manifest: nur das Jar selbst
				}
			}
		}
		return jars.iterator();
	}

	public static String getJavaVersion() {
		return System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")";
	}

	public static int getPlatform() {
		String os = System.getProperty("os.name").toLowerCase();
		if (os.startsWith("windows")) {
			return PLATFORM_WINDOWS;
		}
		return os.startsWith("mac") ? PLATFORM_MAC : PLATFORM_OTHER;
	}

	public static boolean isMac() {
		return getPlatform() == PLATFORM_MAC;
	}

	/** eingeschränkter Modus: Argument "restricted" oder Konfiguration restricted=true */
	public static boolean isRestricted() {
		// Either source switches the mode on. Without a current application, only the setting
		// counts.
		return (current != null && current.hasArgument("restricted"))
				|| UserPreferences.getInstance().getBoolean("restricted").booleanValue();
	}

	public static int getMode() {
		return isRestricted() ? MODE_RESTRICTED : MODE_NORMAL;
	}

	/** Druckdialog des Systems statt des Java-Dialogs mit Attributen */
	public static boolean useNativePrintDialog() {
		return UserPreferences.getInstance().getBoolean("print.nativedialog").booleanValue();
	}

	/** Speichert die Einstellungen und beendet das Programm. */
	public static void exit(int status) {
		if (current != null) {
			// Set first, so isShuttingDown is already true while settings are saved and the VM
			// exits.
			current.shuttingDown = true;
		}
		UserPreferences.getInstance().save();
		logger.info("Programmende (" + status + ")");
		System.exit(status);
	}

	public boolean isShuttingDown() {
		return shuttingDown;
	}

	/**
	 * Prüft, ob das Programm starten darf: läuft schon eine Instanz (Sperrdatei im
	 * Einstellungsverzeichnis belegt), nicht.
	 *
	 * @param showMessage dann eine Meldung zeigen
	 */
	public boolean checkStart(boolean showMessage) {
		if (!singleInstance) {
			return true;
		}
		try {
			// The channel stays open in a field for the whole run, because closing it would
			// release the lock.
			lockChannel = new RandomAccessFile(userSettingsDir + profileName + ".lock", "rw").getChannel();
			FileLock lock = lockChannel.tryLock();
			// tryLock gives null when another process holds the lock.
			if (lock != null) {
				return true;
			}
			lockChannel.close();
		}
		catch (IOException e) {
			// An unusable lock file must not block the start, so this case counts as allowed.
			logger.warn("Sperrdatei nicht verwendbar, Start wird zugelassen", e);
			return true;
		}
		logger.warn("Das Programm läuft bereits");
		if (showMessage) {
			MessageDialogs.showError(getWindow(), profileName,
					"Das Programm läuft bereits. Bitte verwenden Sie das geöffnete Fenster.");
		}
		return false;
	}

	// ---- Startfortschritt ----

	/** Anzahl der Startschritte (ohne Splash) */
	public void setStepCount(int count) {
		// Unlike setSplashStepCount, this leaves the progress bar's maximum unchanged.
		stepCount = count;
	}

	public void setSplashWindow(JWindow splash) {
		splashWindow = splash;
	}

	public void setProgressBar(JProgressBar bar) {
		progressBar = bar;
	}

	/** Anzahl der Startschritte, auch als Maximum des Fortschrittsbalkens */
	public void setSplashStepCount(int count) {
		stepCount = count;
		if (progressBar != null) {
			progressBar.setMaximum(count);
		}
	}

	/** Schritt erreicht; nach dem letzten wird der Splash geschlossen. */
	public void setProgress(int step) {
		if (progressBar != null) {
			progressBar.setValue(step);
		}
		// Reaching or passing the count closes the splash once, and later calls find it null. With
		// a count of 0, the first call closes it.
		if (step >= stepCount && splashWindow != null) {
			splashWindow.dispose();
			splashWindow = null;
		}
	}

	// ---- Hauptfenster ----

	public void setMainFrame(JFrame frame) {
		mainFrame = frame;
	}

	public JFrame getMainWindow() {
		return mainFrame;
	}

	public JFrame getFrame() {
		return mainFrame;
	}

	/** das Hauptfenster, vorher das beim Erzeugen angegebene Fenster */
	public Window getWindow() {
		// Before setMainFrame this is the window passed to the constructor, which may be null.
		return mainFrame != null ? mainFrame : window;
	}

	/** Menüpunkt "Über" des Systems (macOS) */
	public void setAboutAction(final Action action) {
		// Only where the desktop supports an About handler; elsewhere the call does nothing.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT)) {
			Desktop.getDesktop().setAboutHandler(
					e -> action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "about")));
		}
	}

	/** Menüpunkt "Beenden" des Systems (macOS); beendet die Aktion nicht, wird abgebrochen */
	public void setQuitAction(final Action action) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
			Desktop.getDesktop().setQuitHandler((e, response) -> {
				action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "quit"));
				// Quit is always cancelled, so the action itself must end the program, for example
				// through exit().
				response.cancelQuit();
			});
		}
	}
}
