package ch.talterio.jfw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Die Einstellungen des Programms: Vorgaben (fisc.config) und darüber die Werte des Benutzers
 * (eine Properties-Datei im Fisc-Verzeichnis des Benutzers, geschrieben von {@link #save()}).
 * Alle Werte werden als Text gehalten; die typisierten Getter wandeln um.
 */
public class UserPreferences {

	private static final Logger logger = Logger.getLogger("jfw.UserPreferences");

	private static UserPreferences instance;

	/** Vorgaben aus der Konfigurationsdatei */
	private final Properties defaults = new Properties();

	/** Werte des Benutzers (fallen auf die Vorgaben zurück) */
	private final Properties values = new Properties(defaults);

	private File file;

	/** Stand bei beginEdit(), null ausserhalb des Bearbeitens */
	private Map<Object, Object> snapshot;

	public static synchronized UserPreferences getInstance() {
		if (instance == null) {
			instance = new UserPreferences();
		}
		return instance;
	}

	/**
	 * Übernimmt die Vorgaben und liest die Benutzerdatei, falls vorhanden.
	 */
	public synchronized void load(Properties configDefaults, File userFile) throws IOException {
		defaults.clear();
		defaults.putAll(configDefaults);
		file = userFile;
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			}
		}
	}

	/** Schreibt die Werte des Benutzers in seine Datei. */
	public synchronized void save() {
		if (file == null) {
			return;
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, "Fisc - Benutzereinstellungen");
		}
		catch (IOException e) {
			logger.error("Einstellungen konnten nicht gespeichert werden: " + file, e);
		}
	}

	public synchronized String getString(String key) {
		return values.getProperty(key);
	}

	public String getProperty(String key) {
		return getString(key);
	}

	/** false, wenn nicht gesetzt */
	public Boolean getBoolean(String key) {
		return Boolean.valueOf(getString(key));
	}

	/** null, wenn nicht gesetzt */
	public Integer getInteger(String key) {
		String value = getString(key);
		return value == null ? null : Integer.valueOf(value.trim());
	}

	/** null, wenn nicht gesetzt */
	public Double getDouble(String key) {
		String value = getString(key);
		return value == null ? null : Double.valueOf(value.trim());
	}

	/** Setzt den Wert (als Text); null entfernt ihn. */
	public synchronized void put(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.setProperty(key, String.valueOf(value));
		}
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public void set(String key, Object value) {
		put(key, value);
	}

	public void setValue(String key, Object value) {
		put(key, value);
	}

	public void setString(String key, String value) {
		put(key, value);
	}

	/** Entfernt den Wert des Benutzers (die Vorgabe gilt wieder). */
	public synchronized void remove(String key) {
		values.remove(key);
	}

	/** Setzt die Einträge der Map. */
	public synchronized void resetToDefaults(Map<String, ?> defaultValues) {
		for (Map.Entry<String, ?> entry : defaultValues.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	/** Beginnt das Bearbeiten: merkt sich den aktuellen Stand. */
	public synchronized void beginEdit() {
		snapshot = new HashMap<Object, Object>(values);
	}

	/** Übernimmt die Änderungen und speichert; das Bearbeiten geht vom übernommenen Stand aus weiter. */
	public synchronized void commitEdit() {
		snapshot = snapshot == null ? null : new HashMap<Object, Object>(values);
		save();
	}

	/** Verwirft die Änderungen seit beginEdit(). */
	public synchronized void cancelEdit() {
		if (snapshot != null) {
			values.clear();
			values.putAll(snapshot);
			snapshot = null;
		}
	}
}
