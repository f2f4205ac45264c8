package ch.talterio.jastine.pub;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.tools.SystemTools;

import java.io.File;

/**
 * Das Programm zum Anzeigen von PDF-Dateien (Einstellung "pdf.viewer.cmd"): erkennt die
 * installierten Programme (macOS: Adobe Reader, Vorschau; sonst ein PDF-Betrachter im PATH)
 * und prüft Befehle. Unter macOS ist der Befehl der Pfad des Programms, sonst
 * {@code "Programm" %1} (%1 = Datei).
 */
public class PdfReaderConfig {

	private static final String[] ADOBE_APPS = { "/Applications/Adobe Acrobat Reader DC.app",
			"/Applications/Adobe Reader.app", "/Applications/Adobe Acrobat Reader.app" };
	private static final String[] PREVIEW_APPS = { "/System/Applications/Preview.app", "/Applications/Preview.app" };
	private static final String[] VIEWERS = { "evince", "okular", "atril", "qpdfview", "mupdf", "zathura", "xdg-open" };

	/** Ergebnis der Erkennung (für alle Instanzen) */
	private static boolean detected = false;
	private static String adobeReader;
	private static String preview;
	private static String systemViewer;

	/** gewählter Befehl, null = der gespeicherte */
	private String command;

	public boolean isDetected() {
		return detected;
	}

	/** Sucht die installierten PDF-Programme. */
	public void detect() {
		if (JfwApplication.isMac()) {
			adobeReader = firstExisting(ADOBE_APPS);
			preview = firstExisting(PREVIEW_APPS);
		} else {
			for (String name : VIEWERS) {
				File program = findOnPath(name);
				if (program != null) {
					systemViewer = "\"" + program.getPath() + "\" %1";
					break;
				}
			}
		}
		detected = true;
	}

	public boolean isAdobeReaderInstalled() {
		ensureDetected();
		return adobeReader != null;
	}

	public boolean isPreviewInstalled() {
		ensureDetected();
		return preview != null;
	}

	/** @return true, wenn der eingestellte Befehl der Adobe Reader ist */
	public boolean isAdobeReaderDefault() {
		return isAdobeReaderInstalled() && adobeReader.equals(getStoredCommand());
	}

	/** @return true, wenn der eingestellte Befehl die Vorschau ist */
	public boolean isPreviewDefault() {
		return isPreviewInstalled() && preview.equals(getStoredCommand());
	}

	/** Wählt den Adobe Reader (falls installiert). */
	public void useAdobeReader() {
		if (isAdobeReaderInstalled()) {
			command = adobeReader;
		}
	}

	/** Wählt die Vorschau (falls installiert). */
	public void usePreview() {
		if (isPreviewInstalled()) {
			command = preview;
		}
	}

	/** @return der gewählte, sonst der eingestellte, sonst der erkannte Befehl ("" wenn keiner) */
	public String getCommand() {
		if (command != null) {
			return command;
		}
		String stored = getStoredCommand();
		if (SystemTools.hasText(stored)) {
			return stored;
		}
		ensureDetected();
		return systemViewer != null ? systemViewer : "";
	}

	/**
	 * @return true, wenn das Programm des Befehls (leer: des eingestellten Befehls) existiert; ohne
	 * Befehl nur, solange kein externes Programm verwendet wird
	 */
	public static boolean isValidCommand(String cmd) {
		if (!SystemTools.hasText(cmd)) {
			cmd = getStoredCommand();
		}
		if (!SystemTools.hasText(cmd)) {
			return !UserPreferences.getInstance().getBoolean("pdf.viewer.useexternal");
		}
		String program = cmd.trim();
		if (program.startsWith("\"")) {
			int end = program.indexOf('"', 1);
			program = end > 0 ? program.substring(1, end) : program.substring(1);
		} else if (!new File(program).exists() && program.indexOf(' ') > 0) {
			program = program.substring(0, program.indexOf(' '));
		}
		File file = new File(program);
		return file.isAbsolute() ? file.exists() : findOnPath(program) != null;
	}

	private void ensureDetected() {
		if (!detected) {
			detect();
		}
	}

	private static String getStoredCommand() {
		return UserPreferences.getInstance().getString("pdf.viewer.cmd");
	}

	private static String firstExisting(String[] paths) {
		for (String path : paths) {
			if (new File(path).exists()) {
				return path;
			}
		}
		return null;
	}

	private static File findOnPath(String name) {
		String path = System.getenv("PATH");
		if (path == null) {
			return null;
		}
		for (String dir : path.split(File.pathSeparator)) {
			for (String ext : new String[] { "", ".exe" }) {
				File file = new File(dir, name + ext);
				if (file.isFile() && file.canExecute()) {
					return file;
				}
			}
		}
		return null;
	}
}
