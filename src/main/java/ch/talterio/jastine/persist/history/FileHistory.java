package ch.talterio.jastine.persist.history;

import ch.talterio.jfw.UserPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Die zuletzt geöffneten Steuererklärungen (höchstens fünf, neueste zuerst) aus den Einstellungen
 * oder, für die Vorperiode, aus deren Einstellungsdatei. Nur noch vorhandene Dateien zählen.
 */
public class FileHistory {

	private static final Logger logger = Logger.getLogger("jastine.persist.history.FileHistory");
	private static final String KEY = "recent.file.";
	public static final int SIZE = 5;

	/** Einstellungsdatei der Vorperiode; null: die eigenen Einstellungen */
	private final Properties properties;

	public FileHistory() {
		properties = null;
	}

	/** Liste aus einer anderen Einstellungsdatei (fehlt sie, ist die Liste leer). */
	public FileHistory(File propertiesFile) {
		properties = new Properties();
		if (propertiesFile.isFile()) {
			try (InputStream in = new FileInputStream(propertiesFile)) {
				properties.load(in);
			} catch (IOException e) {
				logger.warn("Einstellungen nicht lesbar: " + propertiesFile, e);
			}
		}
	}

	public ArrayList<Entry> getEntries() {
		ArrayList<Entry> entries = new ArrayList<>();
		for (int i = 0; i < SIZE; i++) {
			String path = properties == null ? UserPreferences.getInstance().getString(KEY + i)
					: properties.getProperty(KEY + i);
			if (path != null && new File(path).isFile()) {
				entries.add(new Entry(new File(path)));
			}
		}
		return entries;
	}

	/** Setzt die geöffnete oder gespeicherte Datei an den Anfang der Liste und speichert die Einstellungen. */
	public static void add(File file) {
		UserPreferences prefs = UserPreferences.getInstance();
		ArrayList<String> paths = new ArrayList<>();
		paths.add(file.getAbsolutePath());
		for (int i = 0; i < SIZE; i++) {
			String path = prefs.getString(KEY + i);
			if (path != null && !paths.contains(path)) {
				paths.add(path);
			}
		}
		for (int i = 0; i < SIZE; i++) {
			prefs.put(KEY + i, i < paths.size() ? paths.get(i) : null);
		}
		prefs.save();
	}

	/** Eine zuletzt verwendete Datei. */
	public static class Entry {

		private final File file;

		public Entry(File file) {
			this.file = file;
		}

		public File getFile() {
			return file;
		}

		/** Dateiname ohne Endung */
		public String getName() {
			String name = file.getName();
			return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		}

		/** Anzeige in der Liste des Startbildschirms */
		public String getLabel() {
			return getName();
		}
	}
}
