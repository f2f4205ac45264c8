/*
 * Modal progress dialog for a print job that listens to an ObservableCounter. Each property change
 * from the counter shows its new value as a translated message and moves the bar forward by one
 * step. The bar's maximum is the counter value read at construction. When a job is given, a cancel
 * button is offered. Cancelling stops listening, shows an abort message and cancels the job, but
 * keeps the dialog open.
 */
package ch.talterio.jastine.pub.tg.nat.dialogs;

import ch.talterio.jastine.pub.tg.nat.ObservableCounter;
import ch.talterio.jfw.ui.AppDialog;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JProgressBar;

/**
 * Dialog to display the progress of a running print job
 *  
 */
public class PrintProgressDialog extends AppDialog implements
        PropertyChangeListener {

    private PrinterJob printJob;

    private TextLabel statusLabel;

    private TextLabel messageLabel;

    private JProgressBar progressBar;

    private ObservableCounter counter = null;

    private int progressCount = 0;

		public PrintProgressDialog(Frame owner, final PrinterJob printJob, ObservableCounter controller) {
			super(owner, "_dlgDruckStatusTitel", true);
       	if(printJob != null) setButtons(CANCEL);
       	addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                if(printJob != null)
                    super.windowClosing(e); // close dialog

            }

       	});
       	setResizable(false);
		this.printJob = printJob;
		this.counter = controller;
		// Events can arrive as soon as this listener is registered. counter is assigned before
		// initFields because the bar's maximum is read from it.
		controller.addPropertyChangeListener(this);
		initFields();
		layoutDialog();
    }
    
    
    /**
     * Initalize all fields
     */
    private void initFields() {
		statusLabel = new TextLabel("_druckStatusLaeuft");
		messageLabel = new TextLabel("");
		
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		// The maximum is the counter's value at this moment; later changes to the counter do not
		// resize the bar.
		progressBar.setMaximum( counter.getCounter());
    }
    
    
    /**
     * Layout all field components on the container
     */
    private void layoutDialog() {
		BasePanel messagePanel = new BasePanel(new BorderLayout());
		messagePanel.setPreferredSize(new Dimension(300,50));
		
		messagePanel.add(statusLabel, BorderLayout.NORTH);
		messagePanel.add(messageLabel, BorderLayout.CENTER);
		messagePanel.add(progressBar, BorderLayout.SOUTH);
		
		getContentPane().add(messagePanel, BorderLayout.CENTER);
    }
    
    /**
     * Stop printing.
     */
    public boolean onCancel() {
        if(printJob != null) {
			counter.removePropertyChangeListener(this);
            statusLabel.setTranslatedText("");
            messageLabel.setText("_druckStatusAbbruch");
            // The listener is removed and the button disabled, so later counter events and
            // repeated presses no longer affect the dialog.
            getCancelButton().setEnabled(false);
	    pack();

            printJob.cancel();
            System.out.println(printJob.isCancelled());
        }
        // Returning false keeps the dialog open even after cancelling, so the abort message stays
        // visible.
        return false; // prevent closing
    }



    /**
     * Set current message
     */
    private void setMessage(String text) {
		messageLabel.setTranslatedText(text);
	// pack resizes the dialog to fit the new message length.
	pack();
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // The new value must be a String message key. Each event counts as one step whatever its
        // content, so with a maximum of 5 the bar is full after five events.
        setMessage((String)evt.getNewValue());
		progressCount++;
		progressBar.setValue(progressCount);
    }

}
