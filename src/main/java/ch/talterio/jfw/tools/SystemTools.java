package ch.talterio.jfw.tools;

import ch.talterio.jfw.types.date.DateValue;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HexFormat;
import java.util.Objects;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Statische Hilfsmethoden: Verzeichnisse, Sanduhr, Texte, Zahlen, Threads.
 */
public final class SystemTools {

	/**
	 * Only stored and returned here. It is 1.0 until setDialogZoom is called.
	 */
	private static double dialogZoom = 1.0;

	private SystemTools() {
	}

	// -- Verzeichnisse (jeweils mit abschliessendem Separator)

	/** Verzeichnis des Jars mit dieser Klasse, sonst das Arbeitsverzeichnis. */
	public static String getInstallDir() {
		// Any failure here, such as a missing code source or an unconvertible URI, falls back to
		// the working directory.
		try {
			File location = new File(SystemTools.class.getProtectionDomain()
					.getCodeSource().getLocation().toURI());
			// Only a jar file counts. When classes run from a directory, the working directory is
			// used instead.
			if (location.isFile()) {
				return withSeparator(location.getParentFile().getAbsolutePath());
			}
		} catch (Exception e) {
			// kein Jar: Arbeitsverzeichnis
		}
		return withSeparator(System.getProperty("user.dir"));
	}

	/** Home-Verzeichnis des Benutzers. */
	public static String getUserSettingsDir() {
		return withSeparator(System.getProperty("user.home"));
	}

	/** Für alle Benutzer gemeinsames, beschreibbares Verzeichnis. */
	public static String getCommonSettingsDir() {
		return withSeparator(System.getProperty("java.io.tmpdir"));
	}

	/** Dokumente-Verzeichnis des Benutzers, sonst sein Home-Verzeichnis. */
	public static String getDocumentsDir() {
		File documents = new File(System.getProperty("user.home"), "Documents");
		return documents.isDirectory() ? withSeparator(documents.getAbsolutePath()) : getUserSettingsDir();
	}

	private static String withSeparator(String dir) {
		// "/home/x" and "/home/x/" both give "/home/x/".
		return dir.endsWith(File.separator) ? dir : dir + File.separator;
	}

	/** Löscht die Datei (ein blosser Name: die temporäre Datei dieses Namens); true, wenn sie danach nicht (mehr) da ist. */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		// A name without a directory part, e.g. "job.pdf", is resolved in java.io.tmpdir.
		// "out/job.pdf" stays relative to the working directory.
		File file = new File(path).getParent() == null ? new File(System.getProperty("java.io.tmpdir"), path) : new File(path);
		// Also true when the file did not exist to begin with.
		return file.delete() || !file.exists();
	}

	/** true, wenn die Datei (File, URL oder Pfad) lesbar ist und mindestens eine Kopie verlangt wird. */
	public static boolean checkPrintJob(Object file, int copies) {
		if (file == null || copies < 1) {
			return false;
		}
		if (file instanceof java.net.URL) {
			// A URL counts as readable only if it can be opened. The stream is closed at once.
			try (java.io.InputStream in = ((java.net.URL) file).openStream()) {
				return true;
			} catch (java.io.IOException e) {
				return false;
			}
		}
		// Any other object is taken as a path by its toString.
		File f = file instanceof File ? (File) file : new File(file.toString());
		return f.isFile() && f.canRead();
	}

	/** Bereitet die Netzwerkverbindung vor (Proxy-Einstellungen des Systems verwenden). */
	public static void init() {
		// Takes effect only if set before the JDK's default proxy selector is first used.
		System.setProperty("java.net.useSystemProxies", "true");
	}

	// -- Oberfläche

	public static void setDialogZoom(double zoom) {
		dialogZoom = zoom;
	}

	public static double getDialogZoom() {
		return dialogZoom;
	}

	/**
	 * Zeigt die Sanduhr über der Komponente; bei einem Fenster über dem
	 * ganzen Fenster (Glass-Pane, sperrt auch die Maus).
	 */
	public static void setBusy(final Component component, final boolean busy) {
		// Swing components must be changed on the event dispatch thread. From other threads the
		// call is queued and returns before the cursor changes.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> setBusy(component, busy));
			return;
		}
		// A null cursor makes the component inherit its parent's cursor again.
		Cursor cursor = busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null;
		if (component instanceof RootPaneContainer) {
			Component glass = ((RootPaneContainer) component).getGlassPane();
			// The glass pane blocks mouse input to the window only while it has a mouse listener.
			// The empty adapter is added once and kept for later calls.
			if (glass.getMouseListeners().length == 0) {
				glass.addMouseListener(new MouseAdapter() { });
			}
			glass.setCursor(cursor);
			// The pane is visible only while busy, so clearing busy frees the window again.
			glass.setVisible(busy);
		} else {
			component.setCursor(cursor);
		}
	}

	/** Zentriert das Fenster auf dem Bildschirm. */
	public static void centerWindow(Window window) {
		window.setLocationRelativeTo(null);
	}

	/** Tastencode der Ziffer 0..9. */
	public static int keyCodeFor(int digit) {
		// Relies on VK_0..VK_9 being consecutive, so digit 3 gives VK_3. Values outside 0..9 are
		// not checked.
		return KeyEvent.VK_0 + digit;
	}

	/** Führt run im EDT aus und wartet darauf (direkt, wenn schon im EDT). */
	public static void invokeAndWait(Runnable run) {
		// SwingUtilities.invokeAndWait throws when called on the EDT, so the task runs directly
		// there.
		if (SwingUtilities.isEventDispatchThread()) {
			run.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(run);
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the task may not have run by the time this
			// returns.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// The task's own exception is passed on as the cause of an unchecked exception.
			throw new RuntimeException(e.getCause());
		}
	}

	// -- Texte und Zahlen

	/** true, wenn der Text nicht null ist und nicht nur aus Leerzeichen besteht. */
	public static boolean hasText(String text) {
		return text != null && !text.isBlank();
	}

	/** true, wenn der Text (ohne Leerzeichen am Rand) mindestens minLength Zeichen hat. */
	public static boolean hasMinLength(String text, int minLength) {
		return text != null && text.trim().length() >= minLength;
	}

	public static int getLength(String text) {
		return text == null ? 0 : text.length();
	}

	public static boolean isEqual(String a, String b) {
		return Objects.equals(a, b);
	}

	/** Teil Nummer index (ab 1) des Textes, Teile getrennt durch '.'; "" wenn es ihn nicht gibt. */
	public static String getPart(String text, int index) {
		// split drops trailing empty parts, so "a.b." has two parts. In "a..b", part 2 is "".
		String[] parts = text == null ? new String[0] : text.split("\\.");
		return index >= 1 && index <= parts.length ? parts[index - 1] : "";
	}

	/** Text ohne Leerzeichen am Rand; null wird "". */
	public static String strip(String text) {
		return text == null ? "" : text.strip();
	}

	/** Ganzzahl, links mit Nullen auf digits Stellen aufgefüllt. */
	public static String formatNumber(Object value, int digits) {
		// Text is parsed as a decimal number and truncated toward zero, so "12.7" gives 12.
		// formatNumber(7, 3) gives "007", and longer numbers are not cut.
		long number = value instanceof Number ? ((Number) value).longValue()
				: (long) Double.parseDouble(String.valueOf(value).trim());
		return String.format("%0" + digits + "d", number);
	}

	/** true, wenn alle Bits von flag in value gesetzt sind. */
	public static boolean hasFlag(int value, int flag) {
		// A flag of 0 always gives true. hasFlag(6, 2) is true and hasFlag(6, 3) is false.
		return (value & flag) == flag;
	}

	/** Datumswert aus Date, DateValue oder Text (dd.MM.yyyy); leer/null gibt null. */
	public static DateValue toDateValue(Object value) {
		if (value instanceof DateValue) {
			return (DateValue) value;
		}
		if (value instanceof Date) {
			return new DateValue((Date) value);
		}
		// Blank text gives null. Any other text goes to DateValue.parse.
		return value == null || !hasText(value.toString()) ? null : DateValue.parse(value.toString());
	}

	/** SHA-1 der Daten als Hex-Text. */
	public static String computeHash(byte[] data) {
		try {
			// Gives 40 lowercase hex characters.
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
