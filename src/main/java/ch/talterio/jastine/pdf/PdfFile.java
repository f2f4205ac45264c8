package ch.talterio.jastine.pdf;

import ch.talterio.jfw.Destructible;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

/** Eine PDF-Datei (gelesen mit PDFBox): Seitenzahl, Seitenformat und jede Seite als Printable. */
public class PdfFile implements Destructible {

	private final PDDocument document;
	private final PDFRenderer renderer;

	/** Öffnet die Datei; UncheckedIOException, wenn sie nicht lesbar ist. */
	public PdfFile(File file) {
		try {
			document = PDDocument.load(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		renderer = new PDFRenderer(document);
	}

	/** Öffnet eine PDF-Ressource (auch in einem jar). */
	public PdfFile(URL url) {
		try (InputStream in = url.openStream()) {
			document = PDDocument.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		renderer = new PDFRenderer(document);
	}

	public PDDocument getDocument() {
		return document;
	}

	public int getPageCount() {
		return document.getNumberOfPages();
	}

	/** Format der Seite index (ab 0): Papier in der Grösse der Seite, ganz bedruckbar. */
	public PageFormat getPageFormat(int index) {
		PDRectangle box = document.getPage(index).getMediaBox();
		Paper paper = new Paper();
		paper.setSize(box.getWidth(), box.getHeight());
		paper.setImageableArea(0, 0, box.getWidth(), box.getHeight());
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		return format;
	}

	/** Die Seite index (ab 0) als Printable, eingepasst in den bedruckbaren Bereich des Formats. */
	public Printable getPage(final int index) {
		return (graphics, format, pageIndex) -> {
			PDRectangle box = document.getPage(index).getMediaBox();
			Graphics2D g = (Graphics2D) graphics.create();
			g.translate(format.getImageableX(), format.getImageableY());
			draw(index, g, (float) Math.min(format.getImageableWidth() / box.getWidth(), format.getImageableHeight() / box.getHeight()));
			g.dispose();
			return Printable.PAGE_EXISTS;
		};
	}

	/** Zeichnet die Seite index auf weissem Grund in g (1 Einheit = scale Punkte); g bleibt unverändert. */
	public synchronized void draw(int index, Graphics2D g, float scale) {
		Graphics2D copy = (Graphics2D) g.create();
		try {
			copy.setBackground(Color.WHITE);
			renderer.renderPageToGraphics(index, copy, scale);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			copy.dispose();
		}
	}

	public void destruct() {
		try {
			document.close();
		} catch (IOException e) {
			// schon geschlossen oder nicht mehr lesbar: nichts freizugeben
		}
	}
}
