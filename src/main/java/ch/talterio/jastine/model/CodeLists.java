package ch.talterio.jastine.model;

import ch.talterio.common.Municipalities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Die Codelisten der Felder vom Typ code (Zivilstand, Konfession aus codelists.properties;
 * "Gemeinde" sind die Gemeinden aus {@link Municipalities}).
 */
public class CodeLists {

	/** Name der Liste der Gemeinden. */
	public static final String MUNICIPALITIES = "Gemeinde";

	private static CodeLists instance;

	private final Map<String, Map<Integer, String>> lists = new HashMap<>();

	public static synchronized CodeLists getInstance() {
		if (instance == null) {
			instance = new CodeLists();
		}
		return instance;
	}

	/** Liest die Zeilen "Liste.Code=Text" in ihrer Reihenfolge. */
	public CodeLists() {
		try (InputStream in = CodeLists.class.getResourceAsStream("codelists.properties");
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				int dot = line.indexOf('.');
				int eq = line.indexOf('=');
				if (dot > 0 && eq > dot && !line.startsWith("#")) {
					lists.computeIfAbsent(line.substring(0, dot).trim(), k -> new LinkedHashMap<>())
							.put(Integer.valueOf(line.substring(dot + 1, eq).trim()), line.substring(eq + 1).trim());
				}
			}
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("Codelisten nicht lesbar", e);
		}
		lists.replaceAll((name, list) -> Collections.unmodifiableMap(list));
	}

	/** Code → Text der Liste name in der Reihenfolge der Anzeige; null, wenn es die Liste nicht gibt. */
	public Map<Integer, String> getCodeList(String name) {
		return MUNICIPALITIES.equals(name) ? Municipalities.getMunicipalities() : lists.get(name);
	}
}
