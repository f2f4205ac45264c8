// Stand-in for the commercial PDF writer library com.glance.pdf (not available here): its exception.
// The writer F hands on to PDFBox (org.apache.pdfbox).
package com.glance.pdf.A;

/** Fehler beim Schreiben eines PDF-Dokuments. */
public class B extends Exception {

	public B(String message, Throwable cause) {
		super(message, cause);
	}
}
