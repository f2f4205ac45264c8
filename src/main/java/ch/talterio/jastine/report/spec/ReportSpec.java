package ch.talterio.jastine.report.spec;

/** Aufbau des Barcodeblatts: PDF417-Parameter und Aufteilung der Daten auf mehrere Barcodes. */
public class ReportSpec {

	/** Datenspalten je Barcode. */
	public int getColumns() {
		return 10;
	}

	/** Fehlerkorrekturstufe (0–8). */
	public int getErrorCorrection() {
		return 3;
	}

	/** Höchstens so viele Zeichen je Barcode; längere Daten verteilen sich auf mehrere. */
	public int getMaxChars() {
		return 800;
	}

	/** Breite eines Moduls in Punkten (1/72 Zoll). */
	public double getModuleSize() {
		return 1.4;
	}
}
