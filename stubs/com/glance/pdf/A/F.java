// Stand-in for the commercial PDF writer library com.glance.pdf (not available here): writes a
// java.awt.print.Pageable as a PDF file by handing on to PDFBox (org.apache.pdfbox), one image per page.
package com.glance.pdf.A;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/** PDF-Writer: zeichnet jede Seite eines Pageable in ein Bild und legt es als PDF-Seite ab. */
public final class F {

	/** Auflösung der Seitenbilder. */
	private static final int DPI = 150;

	private F() {
	}

	/** Schreibt alle Seiten von pageable als PDF nach path; B, wenn es keine Seiten gibt oder das Schreiben scheitert. */
	public static void A(Pageable pageable, String path) throws B {
		int count = pageable.getNumberOfPages();
		if (count <= 0) {
			throw new B("Das Dokument hat keine Seiten: " + path, null);
		}
		try (PDDocument pdf = new PDDocument()) {
			for (int i = 0; i < count; i++) {
				PageFormat format = pageable.getPageFormat(i);
				float scale = DPI / 72f;
				BufferedImage image = new BufferedImage((int) Math.ceil(format.getWidth() * scale),
						(int) Math.ceil(format.getHeight() * scale), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.scale(scale, scale);
				int result = pageable.getPrintable(i).print(g, format, i);
				g.dispose();
				if (result != Printable.PAGE_EXISTS) {
					break;
				}
				PDPage page = new PDPage(new PDRectangle((float) format.getWidth(), (float) format.getHeight()));
				pdf.addPage(page);
				PDImageXObject xobject = LosslessFactory.createFromImage(pdf, image);
				try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
					content.drawImage(xobject, 0, 0, (float) format.getWidth(), (float) format.getHeight());
				}
			}
			pdf.save(new File(path));
		} catch (Exception e) {
			throw new B("PDF konnte nicht geschrieben werden: " + path, e);
		}
	}
}
