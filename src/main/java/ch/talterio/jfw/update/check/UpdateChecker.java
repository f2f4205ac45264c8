package ch.talterio.jfw.update.check;

import ch.talterio.actions.ProgramUpdateAction;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.Version;
import ch.talterio.jfw.actions.ActionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Prüfung auf eine neuere Programmversion. Unter der Adresse {@code update.url} der Konfiguration
 * liegt eine Beschreibung als Properties-Datei:
 * <pre>
 * version=13.0.1               neueste Version
 * package=fisc2013-13.0.1.zip  Paket: Name relativ zur Beschreibung oder volle URL
 * size=1234                    Grösse des Pakets in Bytes
 * sha1=...                     SHA-1 des Pakets (hex)
 * </pre>
 * Verbindungen gehen über den Proxy der Optionen ({@code updaterproxymode} auto|no_proxy|man,
 * {@code updaterproxyserver}, {@code updaterproxyport}).
 */
public final class UpdateChecker {

	private static final Logger logger = Logger.getLogger("jfw.UpdateChecker");

	public static final String TITLE = "_menuItemProgramUpdate";

	/** Meldungen "aktuell" und "keine Verbindung" zeigen */
	private static boolean interactive;

	private UpdateChecker() {
	}

	public static void setInteractive(boolean value) {
		interactive = value;
	}

	/**
	 * Liest die Beschreibung; bei neuerer Version fragt sie (ausser automatisch oder bei eingeschalteter
	 * automatischer Aktualisierung) und startet ProgramUpdateAction.
	 * @param configFileName Konfigurationsdatei des Programms (mit update.url)
	 * @param automatic ohne Rückfrage aktualisieren
	 */
	public static void checkForUpdates(String configFileName, boolean automatic) {
		Properties descriptor;
		try {
			descriptor = readDescriptor();
			logger.info("Update-Prüfung (" + configFileName + "): verfügbar " + descriptor.getProperty("version")
					+ ", installiert " + JfwApplication.current.getVersion());
			if (!isNewer(descriptor)) {
				if (interactive) {
					showOnce("update.uptodate", JOptionPane.INFORMATION_MESSAGE, "update.uptodate.nevershowagainanswer",
							JfwApplication.current.getVersion());
				}
				return;
			}
		} catch (Exception e) {
			logger.warn("Update-Prüfung fehlgeschlagen: " + e);
			if (interactive) {
				showOnce("update.noconnection", JOptionPane.WARNING_MESSAGE, "update.firewallconfig.nevershowagainanswer",
						UserPreferences.getInstance().getString("update.url"));
			}
			return;
		}
		if (automatic || UserPreferences.getInstance().getBoolean("update.auto.enabled")
				|| MessageDialogs.showConfirmDialog(TITLE, "update.newversion",
						new Object[] { descriptor.getProperty("version"), JfwApplication.current.getVersion() },
						JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			ActionFactory.get(ProgramUpdateAction.class).actionPerformed(null);
		}
	}

	/** Meldung mit "nicht mehr anzeigen", die Antwort wird unter prefKey gespeichert. */
	private static void showOnce(String message, int type, String prefKey, String arg) {
		MessageDialogs.showOptionDialog(JfwApplication.current.getMainWindow(), TITLE, message, new Object[] { arg },
				type, JOptionPane.DEFAULT_OPTION, null, null, prefKey, "update.nevershowagain", null, null);
	}

	/** Die Beschreibung unter update.url. */
	public static Properties readDescriptor() throws IOException {
		Properties descriptor = new Properties();
		try (InputStream in = openStream(new URL(UserPreferences.getInstance().getString("update.url")))) {
			descriptor.load(in);
		}
		if (descriptor.getProperty("version") == null || descriptor.getProperty("package") == null) {
			throw new IOException("Beschreibung ohne version/package");
		}
		return descriptor;
	}

	/** true, wenn die beschriebene Version neuer als die laufende ist. */
	public static boolean isNewer(Properties descriptor) {
		return new Version(descriptor.getProperty("version"))
				.compareTo(new Version(JfwApplication.current.getVersion())) > 0;
	}

	/** Adresse des Pakets (relativ zu update.url aufgelöst). */
	public static URL getPackageUrl(Properties descriptor) throws IOException {
		return new URL(new URL(UserPreferences.getInstance().getString("update.url")), descriptor.getProperty("package"));
	}

	/** Öffnet die Adresse über den Proxy der Optionen. */
	public static InputStream openStream(URL url) throws IOException {
		UserPreferences prefs = UserPreferences.getInstance();
		String mode = prefs.getString("updaterproxymode");
		URLConnection connection;
		if ("no_proxy".equals(mode)) {
			connection = url.openConnection(Proxy.NO_PROXY);
		} else if ("man".equals(mode)) {
			connection = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					prefs.getString("updaterproxyserver").trim(), Integer.parseInt(prefs.getString("updaterproxyport").trim()))));
		} else {
			connection = url.openConnection();
		}
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		return connection.getInputStream();
	}
}
