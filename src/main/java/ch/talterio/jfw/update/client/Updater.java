package ch.talterio.jfw.update.client;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.update.check.UpdateChecker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Holt das Paket, das die Beschreibung unter {@code update.url} nennt (siehe UpdateChecker), in den
 * Ordner "update" des Installationsverzeichnisses, prüft Grösse und SHA-1 und bittet um einen Neustart.
 */
public final class Updater {

	private static final Logger logger = Logger.getLogger("jfw.Updater");

	private Updater() {
	}

	/**
	 * @param configFileName Konfigurationsdatei des Programms (mit update.url)
	 * @param interactive mit Meldungen an den Benutzer
	 */
	public static void start(String configFileName, boolean interactive) {
		logger.info("Programm-Update (" + configFileName + ")");
		String title = UpdateChecker.TITLE;
		try {
			Properties descriptor = UpdateChecker.readDescriptor();
			if (!UpdateChecker.isNewer(descriptor)) {
				if (interactive) {
					MessageDialogs.showInfo(title, "update.uptodate", JfwApplication.current.getVersion());
				}
				return;
			}
			File file = download(descriptor);
			logger.info("Update " + descriptor.getProperty("version") + " gespeichert: " + file);
			if (interactive) {
				MessageDialogs.showInfo(title, "update.restart", descriptor.getProperty("version"), file.getPath());
			}
		} catch (Exception e) {
			logger.error("Programm-Update fehlgeschlagen", e);
			if (interactive) {
				MessageDialogs.showError(title, "update.failed", String.valueOf(e.getMessage()));
			}
		}
	}

	/** Lädt das Paket nach install-dir/update/ und prüft es gegen size und sha1 der Beschreibung. */
	public static File download(Properties descriptor) throws IOException {
		URL url = UpdateChecker.getPackageUrl(descriptor);
		byte[] data;
		try (InputStream in = UpdateChecker.openStream(url)) {
			data = in.readAllBytes();
		}
		if (data.length != Long.parseLong(descriptor.getProperty("size", "-1").trim())
				|| !SystemTools.computeHash(data).equalsIgnoreCase(descriptor.getProperty("sha1", "").trim())) {
			throw new IOException("Grösse oder Prüfsumme des Pakets falsch: " + url);
		}
		File dir = new File(SystemTools.getInstallDir(), "update");
		dir.mkdirs();
		File file = new File(dir, new File(url.getPath()).getName());
		Files.write(file.toPath(), data);
		return file;
	}
}
