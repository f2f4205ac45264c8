/*
 * Reads number-to-name pairs once from the resource municipalities.properties next to this class
 * and keeps them in file order as an unmodifiable map. Later calls get the same map, and
 * createComboModel wraps it for a selection list.
 */
package ch.talterio.common;

import ch.talterio.jfw.model.CodeListModel;
import ch.talterio.jfw.model.ComboItemModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Die politischen Gemeinden des Kantons Thurgau (BFS-Nummer, Name) aus municipalities.properties. */
public final class Municipalities {

	/**
	 * Stays null until the first successful read; it is read and set only while holding the class
	 * lock.
	 */
	private static Map<Integer, String> municipalities;

	private Municipalities() {
	}

	/** BFS-Nummer → Name, alphabetisch nach Name. */
	public static synchronized Map<Integer, String> getMunicipalities() {
		if (municipalities == null) {
			Map<Integer, String> map = new LinkedHashMap<>();
			try (InputStream in = Municipalities.class.getResourceAsStream("municipalities.properties");
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				// Blank lines, lines starting with '#', and lines whose '=' is missing or first
				// are skipped. For example, "12 = Name" yields key 12 and value "Name".
				for (String line; (line = reader.readLine()) != null;) {
					int eq = line.indexOf('=');
					if (eq > 0 && !line.startsWith("#")) {
						// A repeated key replaces the earlier name but keeps its first position. A
						// non-numeric key throws NumberFormatException, which leaves the field
						// null.
						map.put(Integer.valueOf(line.substring(0, eq).trim()), line.substring(eq + 1).trim());
					}
				}
			} catch (IOException | NullPointerException e) {
				// A missing resource gives a null stream, so the reader throws
				// NullPointerException; that case is reported like a read error.
				throw new IllegalStateException("Gemeindeliste nicht lesbar", e);
			}
			municipalities = Collections.unmodifiableMap(map);
		}
		return municipalities;
	}

	/** Auswahlliste der Gemeinden (Wert = BFS-Nummer). */
	public static ComboItemModel createComboModel() {
		return new CodeListModel(getMunicipalities());
	}
}
