/*
 * Holds a document type and version, both fixed in the constructor.
 */
package ch.talterio.jfw;

/**
 * Format einer gespeicherten Datei: Dokumenttyp und Version.
 */
public class DocumentFormat {

	private final String type;
	private final String version;

	public DocumentFormat(String type, String version) {
		this.type = type;
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public String toString() {
		// Joined with one space, e.g. type "xml" and version "1.0" give "xml 1.0".
		return type + " " + version;
	}
}
