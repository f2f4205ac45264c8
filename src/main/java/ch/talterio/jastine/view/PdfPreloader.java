package ch.talterio.jastine.view;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;

/** Liest die Formular-PDFs beim Start einmal, damit die erste Anzeige und der Druck nicht warten. */
public final class PdfPreloader {

	private static final Logger LOG = Logger.getLogger("jastine.PdfPreloader");

	private PdfPreloader() {
	}

	/** Liest die Ressource ganz; @return false, wenn sie fehlt oder nicht lesbar ist */
	public static boolean preload(URL url) {
		// A missing resource arrives as a null URL. It is logged and reported as false rather than
		// thrown.
		if (url == null) {
			LOG.warn("Formular-PDF fehlt");
			return false;
		}
		try (InputStream in = url.openStream()) {
			// Reading to the end and discarding the bytes pulls the whole resource in once.
			in.transferTo(java.io.OutputStream.nullOutputStream());
			return true;
		} catch (IOException e) {
			LOG.warn("Formular-PDF nicht lesbar: " + url, e);
			return false;
		}
	}
}
