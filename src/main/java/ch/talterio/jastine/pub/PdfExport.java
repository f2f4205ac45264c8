package ch.talterio.jastine.pub;

import ch.talterio.jfw.MessageDialogs;

import java.io.File;

/** Gibt eine geschriebene PDF-Datei (Quittung des Uploads) dem Benutzer: sie wird im PDF-Programm geöffnet. */
public class PdfExport {

	/** Öffnet die Datei; false, wenn es sie nicht gibt oder sie nicht geöffnet werden kann (bei showErrors gemeldet). */
	public boolean export(File pdf, boolean showErrors) {
		if (!pdf.isFile()) {
			if (showErrors) {
				MessageDialogs.showError("_ProgramName", "_DateiOeffnenFehler", pdf.getAbsolutePath());
			}
			return false;
		}
		return new FileOpener().open(pdf, showErrors);
	}
}
