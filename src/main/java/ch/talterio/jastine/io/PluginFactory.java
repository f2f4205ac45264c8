package ch.talterio.jastine.io;

import ch.talterio.jfw.Version;

import java.util.HashMap;
import java.util.Map;

/**
 * Wählt den Serializer nach der Version des Dateiformats (Attribut "version" der Datei).
 * Geschrieben wird immer mit der neuesten registrierten Version.
 */
public final class PluginFactory {

	private static final Map<Version, Class<? extends ModelSerializer>> serializers = new HashMap<>();
	private static Version latest;

	private PluginFactory() {
	}

	public static synchronized void register(Version version, Class<? extends ModelSerializer> serializer) {
		serializers.put(version, serializer);
		if (latest == null || version.compareTo(latest) > 0) {
			latest = version;
		}
	}

	/**
	 * Serializer für Dateien der Version; null: der zum Schreiben (neueste Version).
	 * Ohne Registrierung der Version: der einfache ModelSerializer.
	 */
	public static synchronized ModelSerializer getSerializer(Version version) {
		Version v = version == null ? latest : version;
		Class<? extends ModelSerializer> type = v == null ? null : serializers.get(v);
		try {
			ModelSerializer serializer = type == null ? new ModelSerializer() : type.getDeclaredConstructor().newInstance();
			if (v != null) {
				serializer.setVersion(v);
			}
			return serializer;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Serializer " + type + " nicht erzeugbar", e);
		}
	}
}
