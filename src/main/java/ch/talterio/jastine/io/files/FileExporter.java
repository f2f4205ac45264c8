package ch.talterio.jastine.io.files;

import ch.talterio.jastine.io.document.OutputDocument;

import java.io.File;

/** Dateityp der Steuererklärungen: Endung, Beschreibung, Ablageverzeichnis, Dateiname eines Dokuments. */
public abstract class FileExporter {

	/** Datei, unter der ein Dokument erstmals gespeichert wird. */
	public abstract File buildFile(OutputDocument doc);

	/** Endung ohne Punkt, z.B. "fisc13". */
	public abstract String getExtension();

	public abstract String getFileTypeDescription();

	public abstract File getSaveDirectory();
}
