/*
 * Draws one page of a declaration entry as a Printable: print lays the entry's form PDF
 * underneath, then writes the title, the personal data on page 1 of HA and QA forms, the
 * transmission data and signature line on QA forms or the barcodes on BC forms, then every field
 * and table of the form type that pageOf places on this page, and last the footer. The fields g
 * and y hold the state of the print call in progress: g is the graphics copy all helpers draw
 * into, and y is the running baseline that each helper reads and moves down by LINE per line.
 */
package ch.talterio.jastine.pdf;

import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.FormType;
import ch.talterio.jastine.model.RowElement;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.model.ValueFormatter;
import ch.talterio.jastine.report.ReportBuilder;
import ch.talterio.jastine.report.spec.ReportSpec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.Dimensions;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Eine Seite eines Eintrags: Formular-PDF, darüber Titel, Felder und Tabellen der Seite, Fusszeile. */
class PdfPage implements Printable {

	/**
	 * Fonts and layout in points: text starts at LEFT, values start at VALUE_X, rules end at
	 * RIGHT, lines are LINE apart, and BOTTOM is the last baseline used for values and table rows.
	 */
	private static final Font TITLE = new Font(Font.SANS_SERIF, Font.BOLD, 13);
	private static final Font BOLD = new Font(Font.SANS_SERIF, Font.BOLD, 9);
	private static final Font PLAIN = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
	private static final int LEFT = 50, RIGHT = 545, VALUE_X = 300, LINE = 14, BOTTOM = 770;
	/** Personalien (Seite 1 der Steuererklärung, Quittung). */
	private static final String[] PERSON = { "MDT_CRegNr", "MDT_CName", "MDT_CVorname", "MDT_CStrasse", "MDT_CPlz",
			"MDT_COrt", "MDT_DGeburtsdatum", "MDT_CZivilstand", "MDT_CNameEhep", "MDT_CVornameEhep" };
	private static final String[] TRANSMISSION = { "MDT_CTransaktionsNummer", "MDT_DTransmission", "MDT_CTransmissionHash" };

	private final PdfDocument document;
	private final DeclarationEntry entry;
	private final int page;
	/**
	 * Set at the start of print and disposed at its end, so the helpers below only work inside
	 * print.
	 */
	private Graphics2D g;
	private int y;

	PdfPage(PdfDocument document, DeclarationEntry entry, int page) {
		this.document = document;
		this.entry = entry;
		this.page = page;
	}

	public int print(Graphics graphics, PageFormat format, int pageIndex) {
		// Reported before drawing with the index the printer passes in, so each drawing pass
		// counts as one reported page.
		document.firePage(entry, pageIndex);
		g = (Graphics2D) graphics.create();
		FormType type = entry.getFormType();
		// Drawn first so that every text below lands on top of the form.
		document.drawForm(type.getPdf(page), g);
		g.setColor(Color.BLACK);
		String title = entry.getTitle();
		// The first cell of the entry's row is added to the title, for example a row whose first
		// cell is 12 gives "title – 12"; entries without a row keep the plain title.
		String first = entry.getRow() == null ? "" : text(entry.getRow().getElements().get(0));
		title += first.isEmpty() ? "" : " – " + first;
		text(title + (type.getPageCount() > 1 ? "  (Seite " + page + " von " + type.getPageCount() + ")" : ""), TITLE, LEFT, 62);
		// Body starts 28 points below the title baseline at 62.
		y = 90;
		String code = type.getCode();
		if (page == 1 && ("HA".equals(code) || "QA".equals(code))) {
			values(PERSON);
		}
		if ("QA".equals(code)) {
			values(TRANSMISSION);
			// Leaves two empty lines before the signature line.
			y += 3 * LINE;
			text("Ort, Datum, Unterschrift: ______________________________________", PLAIN, LEFT, y);
		} else if ("BC".equals(code)) {
			barcodes();
		}
		// Fields that are neither tables nor values, or that belong to another page, are skipped.
		for (String name : type.getFields()) {
			ElementContainer element = entry.getContainer().get(name);
			if (pageOf(name, type) == page && element instanceof TableElement) {
				table((TableElement) element);
			} else if (pageOf(name, type) == page && element instanceof ValueElement) {
				value((ValueElement) element);
			}
		}
		footer(pageIndex, format);
		g.dispose();
		return PAGE_EXISTS;
	}

	/** Seite eines Felds: die Ziffer nach dem Formularcode im Namen (HA2_NLohn → 2), sonst 1. */
	private static int pageOf(String name, FormType type) {
		// Only the character at index 2 is read, for example "HA2_NLohn" with code "HA" gives 2,
		// and "HA9_X" on a 3-page form is clamped to 3; "HA_X" has no digit there and gives 1.
		boolean numbered = name.length() > 2 && name.startsWith(type.getCode()) && Character.isDigit(name.charAt(2));
		return numbered ? Math.max(1, Math.min(name.charAt(2) - '0', type.getPageCount())) : 1;
	}

	private void values(String[] names) {
		for (String name : names) {
			// Values are looked up in the whole data model by name, not in the entry's container;
			// names that are not value elements are skipped.
			ElementContainer element = document.getModel().get(name);
			if (element instanceof ValueElement) {
				value((ValueElement) element);
			}
		}
		y += LINE / 2;
	}

	private void value(ValueElement element) {
		// Rows past BOTTOM are dropped without moving y, so later values on the page are dropped
		// too.
		if (y > BOTTOM) {
			return;
		}
		text(element.getLabel(), PLAIN, LEFT, y);
		text(text(element), BOLD, VALUE_X, y);
		g.setColor(Color.LIGHT_GRAY);
		g.drawLine(VALUE_X, y + 3, RIGHT, y + 3);
		g.setColor(Color.BLACK);
		y += LINE;
	}

	/** Tabelle: Titel, Spaltenköpfe und Zeilen (ohne die Felder der Zeilenformulare). */
	private void table(TableElement table) {
		y += LINE / 2;
		text(table.getLabel(), BOLD, LEFT, y);
		y += LINE;
		if (table.getRowCount() == 0) {
			text("(keine Einträge)", PLAIN, LEFT, y);
			y += LINE;
			return;
		}
		// Fields of the row forms bound to this table are left out, and the columns are taken from
		// the cells of the first row.
		Set<String> rowFormFields = new HashSet<>();
		for (FormType type : document.getModel().getStructure().getFormTypes()) {
			if (table.getName().equals(type.getTable())) {
				rowFormFields.addAll(type.getFields());
			}
		}
		List<ValueElement> columns = new ArrayList<>();
		for (ElementContainer cell : table.getRowAt(0).getElements()) {
			if (cell instanceof ValueElement && !rowFormFields.contains(cell.getName())) {
				columns.add((ValueElement) cell);
			}
		}
		// Equal column widths, for example 3 columns give (545 - 50) / 3 = 165 points, with text
		// trimmed to 161.
		int width = (RIGHT - LEFT) / Math.max(1, columns.size());
		for (int c = 0; c < columns.size(); c++) {
			text(fit(columns.get(c).getLabel(), BOLD, width - 4), BOLD, LEFT + c * width, y);
		}
		// Rows stop once y passes BOTTOM, so long tables are cut off on this page.
		for (int r = 0; r < table.getRowCount() && y <= BOTTOM; r++) {
			y += LINE;
			RowElement row = table.getRowAt(r);
			for (int c = 0; c < columns.size(); c++) {
				String value = text(row.get(columns.get(c).getName()));
				text(fit(value, PLAIN, width - 4), PLAIN, LEFT + c * width, y);
			}
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(LEFT, y + 3, RIGHT, y + 3);
			g.setColor(Color.BLACK);
		}
		y += LINE;
	}

	/** Barcodeblatt: Kopf des Exports und die Daten als PDF417-Barcodes. */
	private void barcodes() {
		ReportBuilder report = ReportBuilder.getInstance();
		String data;
		try {
			data = report.getData();
		} catch (Exception e) {
			text("Barcodedaten nicht erzeugbar: " + e.getMessage(), BOLD, LEFT, y);
			return;
		}
		if (data == null) {
			text("Keine Barcodedaten: der XML-Export der Steuererklärung fehlt.", BOLD, LEFT, y);
			return;
		}
		text(report.getHeader(), PLAIN, LEFT, y);
		y += LINE;
		if (report.hasErrors()) {
			text("Die Steuererklärung enthält Fehler.", BOLD, LEFT, y);
			y += LINE;
		}
		ReportSpec spec = report.getSpec();
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.ERROR_CORRECTION, spec.getErrorCorrection());
		hints.put(EncodeHintType.PDF417_DIMENSIONS, new Dimensions(spec.getColumns(), spec.getColumns(), 3, 90));
		hints.put(EncodeHintType.MARGIN, 0);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Ceiling division: 2500 characters with 1000 per barcode give 3 parts, covering 0 to
		// 1000, 1000 to 2000 and 2000 to 2500.
		int count = (data.length() + spec.getMaxChars() - 1) / spec.getMaxChars();
		for (int i = 0; i < count; i++) {
			String part = data.substring(i * spec.getMaxChars(), Math.min(data.length(), (i + 1) * spec.getMaxChars()));
			BitMatrix matrix;
			try {
				// With more than one part each barcode starts with "i/count" and a line break so
				// the parts can be put back in order.
				matrix = new PDF417Writer().encode(count > 1 ? (i + 1) + "/" + count + "\n" + part : part,
						BarcodeFormat.PDF_417, 0, 0, hints);
			} catch (Exception e) {
				// y is moved down inside the call, before the message is drawn.
				text("Barcode " + (i + 1) + " nicht erzeugbar: " + e.getMessage(), BOLD, LEFT, y += LINE);
				continue;
			}
			// The module size is capped so the whole matrix width fits between LEFT and RIGHT, for
			// example 495 points over 330 modules gives 1.5.
			double module = Math.min(spec.getModuleSize(), (RIGHT - LEFT) / (double) matrix.getWidth());
			y += LINE;
			// Up to two lines below BOTTOM are allowed; on overflow this and all later barcodes
			// are left out.
			if (y + matrix.getHeight() * module > BOTTOM + 2 * LINE) {
				text("Die Daten passen nicht auf das Barcodeblatt.", BOLD, LEFT, y);
				return;
			}
			// Each run of dark modules in a row is filled as one rectangle; the for loop's own
			// increment then skips the light module that ended the run.
			for (int row = 0; row < matrix.getHeight(); row++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					int start = x;
					while (x < matrix.getWidth() && matrix.get(x, row)) {
						x++;
					}
					if (x > start) {
						g.fill(new Rectangle2D.Double(LEFT + start * module, y + row * module, (x - start) * module, module));
					}
				}
			}
			y += (int) Math.ceil(matrix.getHeight() * module);
		}
	}

	/** Fusszeile: Person, Seitenzahl, bei Amtsexemplar und Protokoll der Vermerk der Übermittlung. */
	private void footer(int pageIndex, PageFormat format) {
		DataModel model = document.getModel();
		// The footer baseline sits 28 points above the page edge, 813 on an A4 height of 841.89,
		// and the transmission note one line above it.
		int bottom = (int) format.getHeight() - 28;
		if (document.isOfficeMode() || document.isProtocolMode()) {
			String text = (document.isProtocolMode() ? "Übermittlungsprotokoll" : "Elektronisch übermittelte Steuererklärung")
					+ " – Transaktions-Nr. " + text(model.get("MDT_CTransaktionsNummer"))
					+ ", übermittelt am " + text(model.get("MDT_DTransmission"));
			text(text, BOLD, LEFT, bottom - LINE);
		}
		text("Steuererklärung " + model.getYear() + " – " + text(model.get("MDT_CVorname")) + " " + text(model.get("MDT_CName"))
				+ ", Register-Nr. " + text(model.get("MDT_CRegNr")), PLAIN, LEFT, bottom);
		// Uses size(), which does not rebuild the page list during output.
		String number = "Seite " + (pageIndex + 1) + " von " + document.size();
		text(number, PLAIN, RIGHT - g.getFontMetrics(PLAIN).stringWidth(number), bottom);
	}

	/** Wert zum Drucken: Ja/Nein bei Flags, sonst formatiert; leer als "". */
	private String text(ElementContainer element) {
		// Null and container elements print as "", flags as Ja or Nein.
		if (!(element instanceof ValueElement)) {
			return "";
		}
		if (ValueElement.FLAG.equals(((ValueElement) element).getType())) {
			return element.getNumber() != 0 ? "Ja" : "Nein";
		}
		return ValueFormatter.format(element.getValue(), document.getModel().getLocale());
	}

	private String fit(String text, Font font, int width) {
		String result = text;
		// Characters are cut from the end until the text fits or one character is left, without
		// any ellipsis.
		while (result.length() > 1 && g.getFontMetrics(font).stringWidth(result) > width) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	private void text(String text, Font font, int x, int y) {
		g.setFont(font);
		// Null text is drawn as an empty string.
		g.drawString(text == null ? "" : text, x, y);
	}
}
