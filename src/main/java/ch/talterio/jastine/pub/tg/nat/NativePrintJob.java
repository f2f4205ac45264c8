/*
 * Sends a document built from the application context either to a printer chosen in a print dialog
 * or to a temporary PDF file that is then opened. It can also save a PDF copy next to the
 * currently open document. printDocument drives the whole run: it prepares the documents with
 * applyPrintSettings and asks for confirmation. It then shows a progress dialog fed by a page
 * counter, produces the output, writes the copy with writePdfFile at the path from buildPdfPath,
 * and reports through showResultMessage. The copy is attempted only after the main output has
 * succeeded.
 */
package ch.talterio.jastine.pub.tg.nat;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pdf.PdfDocument;
import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.ValueFormatter;
import ch.talterio.jastine.pub.FileOpener;
import ch.talterio.jastine.pub.tg.nat.dialogs.PrintProgressDialog;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.tools.SystemTools;

import com.glance.pdf.A.F;

import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.Sides;
import javax.swing.SwingUtilities;

public class NativePrintJob {

	/**
	 * Assigned from inside the print-dialog Runnable, which can write fields but not local
	 * variables of the enclosing method; reset to false at the start of each run.
	 */
	private boolean printConfirmed = false;

	public void printDocument(boolean toPdfFile, boolean reversePageOrder,
			final boolean savePdfCopy) {
		final PdfDocument document = AppContext.getInstance().createPdfDocument();
		applyPrintSettings(document, toPdfFile, reversePageOrder);
		final PdfDocument copyDocument;

		// The main document already exists at this point. The entry states are changed next, and
		// only then is the copy created, so the copy is built after every named entry is reset to
		// 0 and the entry found under the formatted CC name is set to STATE_EXCLUDED.
		if (savePdfCopy) {
			resetElementStates();

			String code = ValueFormatter.format(AppContext.getInstance()
					.getStructure().getEntryName("CC"), AppContext.getInstance()
					.getLocaleSettings());
			AppContext.getInstance().getStructure().getEntry(code)
					.setState(PdfDocument.STATE_EXCLUDED);
			copyDocument = AppContext.getInstance().createPdfDocument();
			// The copy always gets the PDF settings, so page ordering is enabled for it even when
			// the main output goes to a printer.
			applyPrintSettings(copyDocument, true, reversePageOrder);
		} else {
			copyDocument = null;
		}

		printConfirmed = false;
		final PrinterJob printerJob;
		final PrintRequestAttributeSet attributes;
		if (!toPdfFile) {
			printerJob = PrinterJob.getPrinterJob();

			printerJob.setPageable(document);

			attributes = new HashPrintRequestAttributeSet();
			attributes
					.add(new JobName(Messages.getInstance().getText(
							"_ProgramName",
							new String[] { String
									.valueOf(2013) }), Messages
							.getInstance().getLocale()));

			attributes.add(new Copies(1));
			// Requesting pages 1 to Integer.MAX_VALUE covers every page, whatever the document's
			// page count.
			attributes.add(new PageRanges(1, Integer.MAX_VALUE));

			attributes.add(MediaSizeName.ISO_A4);
			attributes.add(Sides.ONE_SIDED);

			// printDialog() shows the native dialog without the attribute set, although
			// print(attributes) still applies that set later. printDialog(attributes) shows the
			// cross-platform dialog and stores the user's choices back into the same set.
			SystemTools.invokeAndWait(new Runnable() {
				public void run() {
					if (JfwApplication.useNativePrintDialog())
						printConfirmed = printerJob.printDialog();
					else
						printConfirmed = printerJob.printDialog(attributes);
				}
			});
		} else {
			// In PDF mode there is no printer job, no attribute set and no dialog, and the run
			// counts as confirmed.
			printerJob = null;
			attributes = null;
			printConfirmed = true;
		}

		if (printConfirmed) {
			// The counter total is the expected page count: doubled for a document that is not
			// single-sided, plus the copy's pages. For example, 5 pages double-sided with a 4-page
			// copy gives 10 + 4 = 14. The model listens to both documents and re-fires their
			// property changes as its own.
			CounterModel model = new CounterModel() {

				{
					int pages = 0;

					if (document.isSingleSided()) {
						pages = document.getNumberOfPages();
					}

					else {
						pages = document.getNumberOfPages() * 2;
					}

					document.addListener(this);

					if (savePdfCopy) {
						pages += copyDocument.getNumberOfPages();
						copyDocument.addListener(this);
					}
					setCounter(pages);
				}

				public void propertyChange(PropertyChangeEvent evt) {
					getChangeSupport().firePropertyChange(this,
							evt.getPropertyName(), evt.getOldValue(),
							evt.getNewValue());
				}
			};

			final PrintProgressDialog dialog = new PrintProgressDialog(Start
					.getInstance().getMainFrame(), printerJob, model);

			// invokeLater returns at once, so the dialog appears asynchronously while output
			// continues on the calling thread.
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dialog.pack();
					dialog.showDialog();
				}
			});

			boolean printProcess = false;
			boolean copySaved = false;
			File tmpFile = null;
			String copyPath = null;

			if (!toPdfFile) {
				try {
					// Printing is attempted only when the job has a print service; with none,
					// printProcess stays false and no message at all is shown.
					if (printerJob.getPrintService() != null) {
						printerJob.print(attributes);
						printProcess = true;
					}
				} catch (PrinterAbortException e) {
					// PrinterAbortException is a subclass of PrinterException and must be caught
					// first. A cancelled job gets an info message, while any other printer failure
					// gets an error message.
					MessageDialogs.showInfo(JfwApplication.current.getFrame(),
							"Fisc2013",
							"_druckAbbruch");
				} catch (PrinterException e) {
					MessageDialogs.showError(JfwApplication.current.getFrame(), "Fisc2013",
							"_druckProblem");
				}
			} else {
				// A null path makes writePdfFile create a temporary file, which is opened after
				// the success message.
				tmpFile = writePdfFile(null, document);
				if (tmpFile != null) {
					printProcess = true;
				} else {
					MessageDialogs.showError(JfwApplication.current.getFrame(), "Fisc2013",
							"_druckProblem");
				}
			}

			// Starting at true when no copy was requested keeps showResultMessage from adding the
			// copy warning. For example, savePdfCopy false gives copySaved true and only the
			// success text.
			copySaved = !savePdfCopy;
			if (printProcess && savePdfCopy) {
				copyPath = buildPdfPath();
				if (writePdfFile(copyPath, copyDocument) != null) {
					copySaved = true;
				}
			}

			// The progress dialog is closed and the main document destructed whether or not the
			// output succeeded.
			dialog.close();
			document.destruct();
			if (printProcess) {
				showResultMessage(copySaved, copyPath);
				if (toPdfFile) {
					FileOpener fileOpener = new FileOpener();
					fileOpener.open(tmpFile, true);
				}
			}
		}
	}

	/**
	 * Replaces everything from the character before the last "fisc13" in the current document's
	 * path with "_2013.pdf"; for example, /data/decl.fisc13 becomes /data/decl_2013.pdf. The path
	 * must contain fisc13 after at least one character; otherwise substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String buildPdfPath() {
		String absolutePath = Start.getInstance().getCurrentDocument()
				.getFile().getAbsolutePath();
		int pos = absolutePath.lastIndexOf("fisc13");
		String copyPath = absolutePath.substring(0, pos - 1) + "_"
				+ 2013 + ".pdf";
		return copyPath;
	}

	/**
	 * Used on both the main document and the copy. Page ordering is enabled only for PDF output,
	 * and the order constant follows reversePageOrder.
	 */
	public static void applyPrintSettings(PdfDocument document,
			final boolean toPdfFile, final boolean reversePageOrder) {
		document.setLabel("Druckfolge");

		document.setOrderEnabled(toPdfFile);

		int pageOrder = reversePageOrder ? PdfDocument.PAGE_ORDER_REVERSE
				: PdfDocument.PAGE_ORDER_NORMAL;

		document.setPageOrder(pageOrder);
	}

	/**
	 * Sets state 0 on each structure entry whose name passes hasMinLength(name, 1) and leaves all
	 * other entries unchanged. Because it runs before the copy's entry is marked, any earlier
	 * state on that entry is cleared first.
	 */
	private void resetElementStates() {
		Iterator entries = AppContext.getInstance().getStructure()
				.getEntries();
		while (entries.hasNext()) {
			DeclarationEntry entry = (DeclarationEntry) entries.next();
			if (SystemTools.hasMinLength(entry.getName(), 1)) {
				entry.setState(0);
			}
		}
	}

	/**
	 * The warning is appended after a line break only when a copy was requested but could not be
	 * written. In that case printDocument has already built the copy path, so path is not null
	 * here.
	 */
	private void showResultMessage(boolean copySaved, String path) {
		StringBuffer erfolgsmeldung = new StringBuffer();
		erfolgsmeldung.append(Messages.getInstance().getString("_druckErfolg"));
		if (!copySaved) {
			erfolgsmeldung.append("\n");
			erfolgsmeldung.append(Messages.getInstance().getMessage(
					"_druckErfolgSteWarnung", new Object[] { path }));
		}
		MessageDialogs.showInfo(JfwApplication.current.getFrame(),
				"Fisc2013", erfolgsmeldung.toString());
	}

	/**
	 * Writes the document as PDF to the given path, or to a temporary file
	 * when no path is given. Returns null if writing fails.
	 */
	public static File writePdfFile(String path,
			PdfDocument document) {
		File dest = null;
		// Any path that fails hasText, including the null passed for PDF output, leads to a new
		// temporary file with the prefix Fisc that is removed when the JVM exits.
		if (SystemTools.hasText(path)) {
			dest = new File(path);
		} else {
			try {
				dest = File.createTempFile("Fisc", ".pdf");
				dest.deleteOnExit();
			} catch (IOException e) {
				return null;
			}
		}

		try {
			// If this call throws com.glance.pdf.A.B, null is returned, and the caller treats the
			// output as failed.
			F.A(document, dest.getPath());
		} catch (com.glance.pdf.A.B e1) {
			return null;
		}
		return dest;
	}
}
