package ch.talterio.jfw.update.client;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.update.check.UpdateChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/**
 * Holt das Paket, das die Beschreibung unter {@code update.url} nennt (siehe UpdateChecker), in den
 * Ordner "update" des Installationsverzeichnisses, prüft Grösse und SHA-1, entpackt es ins Installationsverzeichnis
 * und bittet um einen Neustart.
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
			install(file);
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

	/**
	 * Entpackt das Paket ins Installationsverzeichnis. Zuerst werden alle Einträge gelesen: ein Paket, das sich nicht
	 * entpacken lässt, ändert nichts (es wird wieder gelöscht). Dann wird jede Datei ganz in eine temporäre Datei
	 * daneben geschrieben und an ihren Platz verschoben, so wird das laufende Jar nicht überschrieben.
	 */
	private static void install(File zip) throws IOException {
		Path dir = Path.of(SystemTools.getInstallDir()).toAbsolutePath().normalize();
		Map<Path, byte[]> files = new LinkedHashMap<>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				if (!entry.isDirectory()) {
					files.put(dir.resolve(entry.getName()).normalize(), in.readAllBytes());
				}
			}
			if (files.isEmpty() || !files.keySet().stream().allMatch(target -> target.startsWith(dir))) {
				throw new ZipException("Paket lässt sich nicht entpacken: " + zip);
			}
		} catch (IOException e) {
			zip.delete();
			zip.getParentFile().delete();
			throw e;
		}
		for (Map.Entry<Path, byte[]> file : files.entrySet()) {
			Path target = file.getKey();
			Files.createDirectories(target.getParent());
			Path temp = target.resolveSibling(target.getFileName() + ".tmp");
			Files.write(temp, file.getValue());
			Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		}
	}
}
