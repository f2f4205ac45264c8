package ch.talterio.jastine.pub;

import ch.talterio.jfw.MessageDialogs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Zeigt ein PDF (URL einer Ressource) im externen Programm; Ressourcen im jar werden zuerst in eine temporäre Datei kopiert. */
public class ExternalViewer {

	/** Öffnet das PDF; false bei einem Fehler, der bei showErrors gemeldet wird. */
	public boolean open(URL url, boolean showErrors) {
		File file;
		try {
			if ("file".equals(url.getProtocol())) {
				file = new File(url.toURI());
			} else {
				String name = new File(url.getPath()).getName();
				file = File.createTempFile("Fisc", "_" + name);
				file.deleteOnExit();
				try (InputStream in = url.openStream()) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (Exception e) {
			if (showErrors) {
				MessageDialogs.showError("_ProgramName", "_DateiOeffnenFehler", url);
			}
			return false;
		}
		return new FileOpener().open(file, showErrors);
	}
}
