/*
 * Tests printing. It covers the counter model's change events, the form tree in the print-order
 * dialog, output to a PDF file, the barcode page and a saved copy, and refusal on form errors or
 * in restricted mode without a licence. The setup fills one declaration and sets an external
 * "viewer" command that only copies the opened file into a temporary directory. printToPdf drives
 * the whole print dialog sequence and returns the file found there. answer replies to each message
 * box on the way, and barcode decodes the PDF417 content of the rendered barcode page.
 */
package ch.talterio.jastine.pub.tg.nat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ch.talterio.actions.PrintAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.pub.tg.nat.dialogs.PrintOrderDialog;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.ui.ActionButton;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.testutil.DialogCloser;
import ch.talterio.testutil.Program;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Drucken: Prüfungen, Druckfolge-Dialog, Ausgabe in eine PDF-Datei mit Barcodeblatt. */
class PrintTest {

	/**
	 * The running program, shared by all tests.
	 */
	static Start start;
	/** Hierhin kopiert der eingestellte "PDF-Betrachter" die geöffnete Datei. */
	static File viewed;

	@Test
	void printCounterTellsItsListenersTheNewCount() {
		CounterModel counter = new CounterModel();
		List<Object> counts = new ArrayList<>();
		// Collects each event's new value, so exactly one event carrying 7 is expected.
		counter.addPropertyChangeListener(e -> counts.add(e.getNewValue()));
		counter.setCounter(7);
		assertEquals(List.of(7), counts);
	}

	@BeforeAll
	static void fillDeclaration() throws Exception {
		start = Program.start();
		viewed = Files.createTempDirectory("fisc-viewer").toFile();
		UserPreferences.getInstance().put("pdf.viewer.useexternal", Boolean.TRUE);
		// Copying the file into a known directory lets the tests find and read the PDF that the
		// program tried to display.
		UserPreferences.getInstance().put("pdf.viewer.cmd", "cp --target-directory=" + viewed.getAbsolutePath());
		ProgramStartTest.newDeclaration("Muster", "246810", "12.03.1961");
		// All model changes run on the event thread, and the document is saved afterwards.
		Program.onEdt(() -> {
			DataModel model = AppContext.getInstance().getDataModel();
			((ValueElement) ((TableElement) model.get("WV0_Tbl")).addRow().get("WV0_CBezeichnung")).setValue("Sparkonto");
			((ValueElement) model.get("WC1_CLotterie")).setValue("Swisslos");
			((ValueElement) model.get("CC1_NAnzTageSteuerpflicht")).setValue(360);
			start.saveDocument(start.getCurrentDocument());
		});
	}

	@Test
	void printToPdfWritesTheChosenFormsWithBarcodePageAndSavesACopyWithoutTaxCalculation() throws Exception {
		List<String> tree = new ArrayList<>();
		File pdf = printToPdf(dialog -> {
			for (CheckBox box : boxes(dialog)) {
				tree.add(box.getText() + (box.isSelected() ? "" : " (aus)"));
			}
			// The tax-calculation box starts unchecked, as the expected tree shows, so this click
			// selects it for printing.
			box(dialog, "Steuerberechnung").doClick();
			((CheckBox) field(dialog, "saveAsPdfCheckBox")).setSelected(true);
		});
		assertEquals(List.of("Steuererklärung", "Wertschriften- und Guthabenverzeichnis",
				"Verrechnungsantrag für Lotteriegewinne", "Steuerberechnung (aus)"), tree);
		try (PDDocument document = PDDocument.load(pdf)) {
			// Barcodeblatt 1 + HA 4 + WA 3 + WC 1 + CC 1
			assertEquals(10, document.getNumberOfPages());
			// Renders the first page at 150 dpi, which is enough resolution for ZXing to read the
			// barcode. The content must contain the registration number given in fillDeclaration.
			String barcode = barcode(new PDFRenderer(document).renderImageWithDPI(0, 150));
			assertTrue(barcode.contains("MDT_CRegNr=246810"), barcode);
		}
		try (PDDocument copy = PDDocument.load(new File(NativePrintJob.buildPdfPath()))) {
			assertEquals(9, copy.getNumberOfPages());
		}
	}

	@Test
	void deselectingAFormDropsItsPages() throws Exception {
		// ohne Steuerberechnung (deren Kästchen den OK-Knopf sonst nebenbei freigibt)
		ValueElement days = (ValueElement) AppContext.getInstance().getDataModel().get("CC1_NAnzTageSteuerpflicht");
		Program.onEdt(() -> days.setValue(null, false));
		try {
			// Clicking the securities list deselects it, leaving only the barcode page and the
			// four HA pages.
			File pdf = printToPdf(dialog -> box(dialog, "Wertschriften- und Guthabenverzeichnis").doClick());
			try (PDDocument document = PDDocument.load(pdf)) {
				// ohne WA und das daran gehängte WC: Barcodeblatt + HA
				assertEquals(5, document.getNumberOfPages());
			}
		} finally {
			// Restores the value even if the test fails, because later tests share the
			// declaration.
			Program.onEdt(() -> days.setValue(360, false));
		}
	}

	@Test
	void printWithErrorsIsRefusedWhenTheUserGoesBack() throws Exception {
		ValueElement saeule3a = (ValueElement) AppContext.getInstance().getDataModel().get("HA3_NSaeule3a");
		// This value is expected to put an error on the forms, so printing shows an error message.
		Program.onEdt(() -> saeule3a.setValue(50000));
		try (DialogCloser closer = new DialogCloser().answer(JOptionPane.OK_OPTION)) {
			Program.perform(PrintAction.class);
			// speichern? OK; Fehler: "Zurück" (jede andere Antwort als "Weiter")
			ProgramStartTest.waitMessages(closer, 2);
			// The extra second allows a third message to appear if printing went on anyway, so the
			// count check can catch it.
			Thread.sleep(1000);
			assertEquals(2, closer.getMessages().size(), closer.getMessages().toString());
			assertTrue(closer.getMessages().get(1).contains("Fehler"), closer.getMessages().toString());
			// Going back to the errors leaves the sidebar visible.
			assertTrue(Program.onEdt(() -> start.getMainFrame().isSidebarVisible()));
		} finally {
			Program.onEdt(() -> {
				// Clears the value and saves again, so the remaining tests print without errors.
				saeule3a.setValue(null);
				start.saveDocument(start.getCurrentDocument());
			});
		}
	}

	@Test
	void restrictedModeWithoutLicenceRefusesToPrint() throws Exception {
		UserPreferences.getInstance().put("restricted", Boolean.TRUE);
		try (DialogCloser closer = new DialogCloser()) {
			Program.perform(PrintAction.class);
			ProgramStartTest.waitMessages(closer, 1);
			// Waits long enough that a second message would be counted if printing continued past
			// the licence message.
			Thread.sleep(1000);
			assertEquals(1, closer.getMessages().size(), closer.getMessages().toString());
			assertTrue(closer.getMessages().get(0).contains("Lizenz"), closer.getMessages().toString());
		} finally {
			UserPreferences.getInstance().put("restricted", Boolean.FALSE);
		}
	}

	/**
	 * Datei > Drucken, "stattdessen übermitteln?" Nein, im Druckfolge-Dialog choose und "In eine PDF-Datei
	 * drucken", OK, Erfolgsmeldung bestätigen: liefert das PDF, das der Betrachter geöffnet hat.
	 */
	private static File printToPdf(Consumer<PrintOrderDialog> choose) throws Exception {
		// Empties the directory first, so any file found afterwards comes from this print.
		for (File old : viewed.listFiles()) {
			old.delete();
		}
		Program.perform(PrintAction.class);
		answer(JOptionPane.NO_OPTION);
		PrintOrderDialog dialog = Program.waitFor(PrintOrderDialog.class);
		ActionButton ok = field(dialog, "okButton");
		// The OK button must already be enabled before any boxes are changed.
		assertTrue(Program.onEdt(ok::isEnabled));
		Program.onEdt(() -> {
			choose.accept(dialog);
			((CheckBox) field(dialog, "pdfExportCheckBox")).setSelected(true);
		});
		// Clicking later on the event thread leaves the test thread free to answer the success
		// message.
		SwingUtilities.invokeLater(ok::doClick);
		assertTrue(answer(JOptionPane.OK_OPTION).contains("gedruckt"));
		for (int i = 0; i < 600; i++) {
			for (File file : viewed.listFiles()) {
				// Loading fails while the copy is still being written. The loop retries every file
				// for up to about 60 seconds (600 × 100 ms).
				try (PDDocument complete = PDDocument.load(file)) {
					return file;
				} catch (IOException e) {
					// noch nicht fertig kopiert
				}
			}
			Thread.sleep(100);
		}
		fail("kein PDF geöffnet");
		// Not reached, because fail throws.
		return null;
	}

	/** Wartet auf die nächste Meldung (JOptionPane), antwortet mit value und liefert ihren Text. */
	private static String answer(Object value) throws Exception {
		// Scans every showing dialog for a message pane for up to about 60 seconds (1200 × 50 ms),
		// and answers the first one found.
		for (int i = 0; i < 1200; i++) {
			for (Window w : Window.getWindows()) {
				List<JOptionPane> panes = w instanceof JDialog && w.isShowing()
						? Program.all(((JDialog) w).getContentPane(), JOptionPane.class) : List.of();
				if (!panes.isEmpty()) {
					// Setting the pane's value on the event thread closes the message with that
					// answer.
					Program.onEdt(() -> panes.get(0).setValue(value));
					return String.valueOf(panes.get(0).getMessage());
				}
			}
			Thread.sleep(50);
		}
		fail("keine Meldung erschienen");
		return null;
	}

	/** Die Kästchen des Baums im Druckfolge-Dialog, in der Reihenfolge des Baums. */
	private static List<CheckBox> boxes(PrintOrderDialog dialog) {
		List<CheckBox> boxes = new ArrayList<>();
		JTree tree = field(dialog, "orderTree");
		// A preorder walk keeps the order in which the tree displays the forms. Nodes without a
		// user object are skipped.
		for (var nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration(); nodes.hasMoreElements();) {
			Object box = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
			if (box != null) {
				boxes.add((CheckBox) box);
			}
		}
		return boxes;
	}

	private static CheckBox box(PrintOrderDialog dialog, String caption) {
		// Throws if no box has exactly this caption.
		return boxes(dialog).stream().filter(b -> b.getText().equals(caption)).findFirst().orElseThrow();
	}

	/**
	 * Wraps the checked exception so the helper can be used inside Consumer and Runnable lambdas,
	 * which cannot throw checked exceptions.
	 */
	private static <T> T field(Object owner, String name) {
		try {
			return Program.field(owner, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Liest die PDF417-Barcodes der Seite (ZXing) und liefert ihren Inhalt. */
	private static String barcode(BufferedImage image) throws Exception {
		// Reads the whole image as one ARGB array, in rows of the image's width, as ZXing's
		// luminance source expects.
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
		StringBuilder text = new StringBuilder();
		// Collects every PDF417 code found on the page, one per line.
		for (Result result : new PDF417Reader().decodeMultiple(bitmap)) {
			text.append(result.getText()).append('\n');
		}
		// The page must contain at least one readable code.
		assertFalse(text.length() == 0);
		return text.toString();
	}
}
