/*
 * Second page of the upload wizard, where the user outputs the declaration: a read-only
 * instruction text, a checkbox to save as PDF instead of printing, and a print button. The print
 * action marks the step printed and refreshes the wizard buttons. It then either exports the PDF
 * to Uploader.getPdfPath() or prints that same file. Printing runs on a separate thread while a
 * modal progress dialog listens for per-page property change events fired from PrintablePages. If
 * the print dialog is dismissed, the printed flag is reset.
 */
package ch.talterio.jastine.pub.tg.nat.upload;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.FormSection;
import ch.talterio.jastine.pdf.PdfFile;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.ActionButton;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.ui.BaseTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.Sides;
import javax.swing.Action;

public class PrintStepPanel extends UploadStepPanel {

	private BaseTextArea instructionText;
	private ActionButton printButtonPanel;
	private CheckBox pdfCheckBox;
	private String containerLabel;
	/**
	 * Code of both an entry and a section. Whether the section contains the entry switches the
	 * description, the instruction text and the button label to their Vollmacht variants.
	 */
	public static final String VOLLMACHT_CODE = "FB";

	public PrintStepPanel() {
		super();
		initTexts();
		// Label of the QA section, shown in the print status and success messages.
		containerLabel = AppContext.getInstance().getStructure().getSection("QA").getLabel();
	}

	private void initTexts() {
		setTitleKey("upload.step2.title");
		setNumberKey("upload.step2.number");
		DeclarationEntry vollmachterklaerung =
				AppContext.getInstance().getStructure().getEntry(VOLLMACHT_CODE);
		FormSection vollmachtContainer =
				AppContext.getInstance().getStructure().getSection(VOLLMACHT_CODE);
		// Here the placeholder receives a message key or an empty string, whereas
		// createInstructionText passes the resolved message text.
		String s = vollmachtContainer.contains(vollmachterklaerung) ? "upload.step2.descriptionVollmacht" : "";
		setDescriptionKey(Messages.getInstance().formatString( "upload.step2.description",
				new String[] { s } ) );
		setPrinted(false);
		setBackEnabled(true);
		setCancelEnabled(true);
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();
		// The instruction text spans five columns in row 0 and takes the vertical space. The
		// checkbox sits in row 1 and the button in row 2 of column 2, both with 160-pixel side
		// insets.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0.0D;
		constraints.weighty = 1.0D;
		constraints.insets = new Insets(10, 10, 5, 10);
		constraints.gridwidth = 5;
		GridBagConstraints constraints1 = new GridBagConstraints();
		constraints1.gridx = 2;
		constraints1.gridy = 2;
		constraints1.fill = GridBagConstraints.HORIZONTAL;
		constraints1.weightx = 0.5D;
		constraints1.anchor = GridBagConstraints.LINE_END;
		constraints1.insets = new Insets(0, 160, 5, 160);
		GridBagConstraints constraints2 = new GridBagConstraints();
		constraints2.gridx = 2;
		constraints2.gridy = 1;
		constraints2.fill = GridBagConstraints.NONE;
		constraints2.weightx = 0.5D;
		constraints2.anchor = GridBagConstraints.LAST_LINE_START;
		constraints2.insets = new Insets( 25, 160, 5, 160 );
		setLayout(new GridBagLayout());
		add(createInstructionText(), constraints);
		add(createPrintButtonPanel(), constraints1);
		add(createPdfCheckBox(), constraints2);
	}

	private BaseTextArea createInstructionText() {
		if (instructionText == null) {
			instructionText = new BaseTextArea();
			instructionText.setBackground(getBackground());
			instructionText.setEditable(false);
			instructionText.setFocusable(false);
			instructionText.setLineWrap(true);
			instructionText.setWrapStyleWord(true);
			FormSection vollmachtContainer =
					AppContext.getInstance().getStructure().getSection(VOLLMACHT_CODE);
			DeclarationEntry vollmachterklaerung =
					AppContext.getInstance().getStructure().getEntry(VOLLMACHT_CODE);
			String s = vollmachtContainer.contains(vollmachterklaerung) ? Messages.getInstance().getString("upload.step2.textVollmacht") : "";
			String text = Messages.getInstance().formatString( "upload.step2.text", new String[] {
				Messages.getInstance().getString("upload.print.button"),
				Messages.getInstance().getString("upload.print.pdfcheckbox"),
				Messages.getInstance().getString("_buttonWeiter"),
				Messages.getInstance().getString("_menuDatei"),
				Messages.getInstance().getString("_menuItemUpload"),
				s } );
			instructionText.setText( text );
		}
		return instructionText;
	}

	private ActionButton createPrintButtonPanel() {
		if (printButtonPanel == null) {
			printButtonPanel = new ActionButton(new PrintAction());
		}
		return printButtonPanel;
	}

	private CheckBox createPdfCheckBox() {
		if( pdfCheckBox == null ) {
			pdfCheckBox = new CheckBox( "upload.print.pdfcheckbox" );
			// In restricted mode the checkbox is forced on and locked, so the print action always
			// takes the PDF export branch.
			if( JfwApplication.isRestricted() ) {
				pdfCheckBox.setSelected( true );
				pdfCheckBox.setEnabled( false );
			}
		}
		return pdfCheckBox;
	}

	@Override
	public ActionButton getActionPanel() {
		// Once the step is printed, no action button is returned.
		return isPrinted() ? null : createPrintButtonPanel();
	}

	private class PrintablePages implements Pageable, Destructible {
		private PdfFile pdfDocument = null;
		/**
		 * -1 marks the page count as not yet read; getNumberOfPages reads it once from the PDF
		 * catalog and caches it.
		 */
		private int pageCount = -1;

		public PrintablePages() {
			this.pdfDocument = new PdfFile( new File( Uploader.getPdfPath() ) );
		}

		public void destruct() {
			this.pdfDocument.destruct();
		}
		
		public int getNumberOfPages() {
			if (pageCount == -1) {
				pageCount = this.pdfDocument.getDocument().getDocumentCatalog().getPages().getCount();
			}
			return pageCount;
		}

		public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
			return this.pdfDocument.getPageFormat(pageIndex);
		}

		public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
			return new Printable() {
				public int print(Graphics aGraphics, PageFormat aPageFormat, int pageIndex) throws PrinterException {
					// This pageIndex parameter shadows the one given to getPrintable, so the page
					// drawn is the one the printer job asks for. Before drawing, a SEITE event
					// with the 1-based page and the total goes to the panel's listeners on the
					// printing thread; e.g. index 0 of 3 pages gives 1 and 3. PrintProgressDialog
					// updates its detail label from this event.
					if (pageIndex >= getNumberOfPages()) {
						return Printable.NO_SUCH_PAGE;
					}
					String statusText = Messages.getInstance().formatMessage(
							"_drucktSeite",
								new String[] {
									containerLabel,
									pageIndex + 1 + "",
									getNumberOfPages() + ""
								} );
					PropertyChangeEvent event =
							new PropertyChangeEvent( this, "SEITE", "", statusText );
					PropertyChangeListener[] listeners = getPropertyChangeListeners();
					for( int i = 0; i < listeners.length; i++ ) {
						listeners[i].propertyChange( event );
					}
					PrintablePages.this.pdfDocument.getPage( pageIndex ).print( aGraphics, aPageFormat, pageIndex );
					return Printable.PAGE_EXISTS;
				}
			};
		}
	}

	private class PrintProgressDialog extends BaseDialog implements PropertyChangeListener {

		private PrinterJob printerJob;
		private TextLabel statusLabel;
		private TextLabel detailLabel;

		public PrintProgressDialog(PrinterJob printerJob, Pageable pages) {
			// A modal dialog owned by the wizard. It registers itself as a property change
			// listener on the panel and removes itself in onCancel and close.
			super(getWizard(), "_dlgDruckStatusTitel", true);
			setCloseOperation(2);
			setResizable(false);
			this.printerJob = printerJob;
			PrintStepPanel.this.addPropertyChangeListener(this);
			initLabels();
			layoutContent();
		}

		private void initLabels() {
			statusLabel = new TextLabel("_druckStatusLaeuft");
			detailLabel = new TextLabel("");
		}

		private void layoutContent() {
			BasePanel panel = new BasePanel(new BorderLayout());
			panel.setPreferredSize(new Dimension(300, 50));
			panel.add(statusLabel, BorderLayout.NORTH);
			panel.add(detailLabel, BorderLayout.CENTER);
			getContentPane().add(panel, BorderLayout.CENTER);
			pack();
		}

		public boolean onCancel() {
			// Cancelling stops listening, shows the abort text, disables the button, cancels the
			// job and returns false. The print thread closes the dialog once print() returns or
			// throws.
			PrintStepPanel.this.removePropertyChangeListener( this );
			statusLabel.setPlainText("");
			detailLabel.setText("_druckStatusAbbruch");
			getCancelButton().setEnabled(false);
			pack();
			printerJob.cancel();
			return false;
		}

		public void close() {
			PrintStepPanel.this.removePropertyChangeListener(this);
			super.close();
		}

		private void updateDetail(String text) {
			detailLabel.setPlainText(text);
			pack();
		}

		public void propertyChange(PropertyChangeEvent event) {
			if ("SEITE".equals(event.getPropertyName())) {
				updateDetail((String) event.getNewValue());
			}
		}
	}

	private class PrintAction extends MenuAction {
		
		public PrintAction() {
			DeclarationEntry vollmachterklaerung =
					AppContext.getInstance().getStructure().getEntry(VOLLMACHT_CODE);
			FormSection vollmachtContainer =
					AppContext.getInstance().getStructure().getSection(VOLLMACHT_CODE);
			if (vollmachtContainer.contains(vollmachterklaerung)) {
				putValue(Action.NAME, Messages.getInstance().getString("upload.print.buttonMitVertreter"));
			}
			else {
				putValue(Action.NAME, Messages.getInstance().getString("upload.print.button"));
			}
		}

		protected void execute( ActionEvent e ) {
			// The step is marked printed and the wizard buttons refreshed before output starts.
			// The flag is reset only if the print dialog is dismissed.
			setPrinted(true);
			((UploadDialog) getWizard()).updateButtons();
			if( createPdfCheckBox().isSelected() ) {
				(new ch.talterio.jastine.pub.PdfExport()).export( new File( Uploader.getPdfPath() ), true );
			}
			else {
				final PrinterJob printerJob = PrinterJob.getPrinterJob();
				final PrintablePages pages = new PrintablePages();
				printerJob.setPageable( pages );
				final PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
				attributes.add(new JobName(Messages.getInstance().getString("_ProgramName"), Messages.getInstance().getLocale()));
				attributes.add(new Copies(1));
				attributes.add(new PageRanges(1, Integer.MAX_VALUE));
				attributes.add(MediaSizeName.ISO_A4);
				attributes.add(Sides.ONE_SIDED);
				// Restricted mode opens the dialog without the prepared attributes. Otherwise the
				// dialog is prefilled with the job name, one copy, all pages, A4 and one-sided.
				// print() receives the attributes either way.
				boolean dialogSuccess = JfwApplication.isRestricted() ?
						printerJob.printDialog() : printerJob.printDialog(attributes);
				if( dialogSuccess ) {
					final PrintProgressDialog progressDialog = new PrintProgressDialog(printerJob, pages);
					(new Thread() {
						// PrinterAbortException is caught before its superclass PrinterException,
						// so a cancelled job gets an info message instead of an error. Each path
						// closes the progress dialog before showing its message, and the PDF is
						// released afterwards.
						public void run() {
							try {
								printerJob.print(attributes);
								progressDialog.close();
								MessageDialogs.showInfo(
										"_ProgramName",
										"_druckOK",
											new String[] {
												containerLabel
											}
								);
							}
							catch (PrinterAbortException e) {
								progressDialog.close();
								MessageDialogs.showInfo(
										"_ProgramName",
										"_druckAbbruch");
							}
							catch (PrinterException e) {
								progressDialog.close();
								MessageDialogs.showError(
										"_ProgramName",
										"_druckProblem");
							}
							pages.destruct();
						}
					}).start();
					// showDialog is called after the thread starts; the dialog is modal, so this
					// call blocks until the dialog is closed.
					progressDialog.showDialog();
				}
				else {
					// The dialog was dismissed: the PDF is released and the step goes back to
					// unprinted.
					pages.destruct();
					setPrinted(false);
					((UploadDialog) getWizard()).updateButtons();
				}
			}
		}
	}
}
