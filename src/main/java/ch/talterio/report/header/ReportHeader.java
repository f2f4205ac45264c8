package ch.talterio.report.header;

/** Kopf eines XML-Exports (Barcodeblatt): Lieferant, Kanton, Jahr, Art, Name, Software, Version. */
public class ReportHeader {

	/** Art des Exports. */
	public enum Type {
		DECLARATION
	}

	private final String vendor;
	private final String canton;
	private final int year;
	private final Type type;
	private final String name;
	private final String software;
	private final String version;

	public ReportHeader(String vendor, String canton, int year, Type type, String name, String software, String version) {
		this.vendor = vendor;
		this.canton = canton;
		this.year = year;
		this.type = type;
		this.name = name;
		this.software = software;
		this.version = version;
	}

	/** Die Kopfzeile der Barcodedaten, Teile durch ";" getrennt. */
	public String build() {
		return String.join(";", "ABX", vendor, canton, String.valueOf(year), type.name(), name, software, version);
	}
}
