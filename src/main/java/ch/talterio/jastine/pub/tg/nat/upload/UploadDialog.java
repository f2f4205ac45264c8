package ch.talterio.jastine.pub.tg.nat.upload;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.ui.ActionButton;
import ch.talterio.jfw.ui.WizardContentPanel;
import ch.talterio.jfw.ui.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Ein Dialog mit Wizard-Artiger Bedienung, welcher den Benutzer im Ablauf der Übertragung führt.
 */
public class UploadDialog extends WizardDialog
{
    static final Logger LOG = Logger.getLogger("UploadDialog");

    /** The panel holding the step-components */
    WizardContentPanel contentPanel;

    /** The list of step-controllers */
    ArrayList<UploadStepPanel> steps = null;

    /** Reference to the step-controller that is currently shown **/
    UploadStepPanel currentStep = null;

    /** The index of the current step */
    int stepIndex = 0;

    /** Der Uploader, welcher die Übertragung durchführt */
    private Uploader uploader = new Uploader();

    /**
     * Standard-Konstruktor.
     *
     * @param parentFrame Das Frame als Elternteil für diesen Dialog.
     */
    public UploadDialog(Frame parentFrame)
    {
        super(parentFrame, "upload.dialog.title", true);

        setNoInnerBorder(true);

        setHelpId(26);

        // Content panel
        contentPanel = new WizardContentPanel();
        contentPanel.setHeaderColor(new Color(80,185,72));
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        // Create the steps
        steps = new ArrayList<UploadStepPanel>();
        // The order of these calls fixes the step order. The last step added gets the finish label
        // in showStep, and onCancel only asks for confirmation on the first two step types.
        addStep(new UploadStep1Panel());
        addStep(new PrintStepPanel());
        addStep(new FinalStepPanel());

        // Initially select first step
        stepIndex = 0;
        // This must run after contentPanel and the step list exist, because showStep adds a panel
        // to one and indexes the other.
        showStep(stepIndex);

    }

    /**
     * Ermittelt die Grösse des grössten Schrittes und zeigt den Dialog an.
     */
    @Override
    public int showDialog()
    {
        // Set the minimal size hint
        Dimension size = new Dimension(750, 580);
        // 750x580 is the floor for the dialog size: maxSize starts from this minimum, so no step
        // can make the dialog smaller.
        setSize(size);
        setMinimumSize(size);

        // Find maximum panel size
        Dimension maxSize = getMinimumSize();
        // Each step is shown and packed once so that getPreferredSize reflects that step alone.
        // The loop leaves the last step on screen, which is why the current step is shown again
        // afterwards.
        for (int i = 0; i < steps.size(); i++)
        {
            // Display the steps panel and pack the dialog
            showStep(i);
            pack();

            // Example: with the floor 750x580, steps preferring 700x600 and 800x500 give 800x600.
            maxSize = unionSize(getPreferredSize(), maxSize);
        }
        // Restore the current panel
        showStep(stepIndex);

        LOG.debug("Calculated Dialog-Size is " + maxSize);

        // Set the dialog to the maximum size
        setSize(maxSize);
        // Preferred and minimum size are both set to the maximum, so a later pack or a user resize
        // cannot shrink the dialog below the largest step.
        setPreferredSize(maxSize);
        setMinimumSize(maxSize);

        return super.showDialog();
    }

    /**
     * Berechnet die grösste Fensterdimension aus den Parametern
     * @param d1 Ein Dimension-Objekt.
     * @param d2 Ein Dimension-Objekt.
     * @return Ein neues Dimension-Objekt, in welchem die Masse der grösseren Objektes stehen.
     */
    private Dimension unionSize(Dimension d1, Dimension d2)
    {
        // The maximum is taken per dimension, so the result can combine the width of one argument
        // with the height of the other: 800x500 and 700x600 give 800x600.
        final int newWidth = Math.max(d1.width, d2.width);
        final int newHeight = Math.max(d1.height, d2.height);
        return new Dimension(newWidth, newHeight);
    }

    /**
     * Fügt dem Wizard einen Schritt hinzu. Es wird ein Objekt des Typs
     * <code>UploadStepPanel</code> verwendet,
     * welches die komplette Logik enthält, um diesen Schritt darzustellen.
     *
     * @param step UploadStepPanel
     */
    public void addStep(UploadStepPanel step)
    {
        steps.add(step);
        // The back link lets a step call getWizard. UploadStep1Panel casts it to UploadDialog, so
        // steps added here are expected to run inside this dialog.
        step.setWizard(this);
    }

    /**
     * Entfernt einen Schritt aus dem Wizard.
     *
     * @param step UploadStepPanel
     */
    public void removeStep(UploadStepPanel step)
    {
        steps.remove(step);
        step.setWizard(null);
    }

    /**
     * Wird vom "nächste-Button" ausgelöst.
     *
     * @return boolean <code>false</code>, solange der letzte Schritt noch nicht erreicht ist, ansonsten das Ergebnis
     *         der Basisklasse.
     */
    @Override
    public boolean onForward()
    {
        // Go to the next step
        if (stepIndex < steps.size() - 1)
        {
            // Returning false after advancing keeps the base class out of it. Only on the last
            // step does super.onForward decide.
            stepIndex++;
            showStep(stepIndex);
            return false;
        }
        else
        {
            // Zur Überprüfung der letzten Seite
            return super.onForward();
        }
    }

    /**
     * Geht einen Schritt zurück, sofern möglich.
     *
     * @return boolean Immer <code>false</code>.
     */
    public boolean onBack()
    {
        // Go to the previous step
        if (stepIndex > 0)
        {
            // On the first step the same step is shown again. This still refreshes the header and
            // the buttons.
            stepIndex--;
        }
        showStep(stepIndex);

        return false;
    }

    /**
     * Behandelt den "abbrechen"-Button, prüft, ob bereits was übertragen wurde.
     *
     * @return boolean <code>false</code>, wenn der Benutzer das Abbrechen nicht bestätigt, ansonsten das Ergebnis
     *         der Basisklasse.
     */
    @Override
    public boolean onCancel()
    {
        // Wenn bereits übertragen wurde...
        if ((currentStep instanceof UploadStep1Panel && currentStep.isPrinted())
                || (currentStep instanceof PrintStepPanel && !currentStep.isPrinted()))
        {
            // Confirmation is only asked on the first step once it is marked printed, or on the
            // print step while it is not. Every other case closes at once.
            String[] options = new String[5];
            options[0] = Messages.getInstance().getText("_menuDatei");
            options[1] = Messages.getInstance().getText("_menuItemUpload");

            // Nachfragen ob der Dialog verlassen werden soll
            int result = MessageDialogs
                    .showOptionDialog(this, null, "upload.cancel", options,
                            JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
            // Only YES closes the dialog. NO, CANCEL or closing the question falls through and
            // returns false.
            if (result == JOptionPane.YES_OPTION)
            {
                // Bestätigt, Dialog schliessen
                return super.onCancel();
            }
        }
        else
        {
            // Wenn noch nicht übertragen wurde, Dialog schliessen
            return super.onCancel();
        }
        return false;
    }

    /**
     * Zeigt den Schritt mit dem gegebenen Index an.
     *
     * @param index Der Index des anzuzeigenden Schrittes.
     */
    private void showStep(int index)
    {
        // currentStep is null only on the first call from the constructor. The previous panel is
        // removed so that CENTER holds a single step.
        if (currentStep != null)
        {
            contentPanel.remove(currentStep);
        }
        currentStep = steps.get(index);
        contentPanel.add(currentStep, BorderLayout.CENTER);
        // Revalidate after swapping children so the layout is recomputed before the pack in
        // showDialog and before the repaint.
        contentPanel.validate();

        // Only the last index gets the finish label. Every other step shows the normal forward
        // label.
        if (index == steps.size() - 1)
        {
            getForwardButton().setText("upload.forward.finishbutton");
        }
        else
        {
            getForwardButton().setText("_buttonWeiter");
        }

        // Refresh panel-header values
        refreshPanelSettings();
        repaint();

        // Enable forward buttons
        updateButtons();
    }

    /**
     * Setzt die Panel-Headtexte im <code>WizardContentPanel</code> passend zum aktuellen Step.
     */
    protected void refreshPanelSettings()
    {
        // This reads from currentStep, so it must only be called after showStep has assigned it.
        contentPanel.setHeaderTitle(currentStep.getTitleKey());
        contentPanel.setHeaderDescription(currentStep.getDescriptionKey());
        contentPanel.setHeaderNumber(currentStep.getNumberKey());
    }

    /**
     * Aktualisiert den Status der Buttons, (Zurück, Weiter, ...)
     */
    protected void updateButtons()
    {
        // With no steps, back and forward are disabled and only cancel stays usable.
        if (steps.size() > 0)
        {
            getBackButton()
                    .setEnabled(currentStep.isBackEnabled());
            // Forward depends on isPrinted. On the first step this becomes true only after a
            // successful upload.
            getForwardButton()
                    .setEnabled(currentStep.isPrinted());
            getCancelButton()
                    .setEnabled(currentStep.isCancelEnabled());

            // Update the default-button
            ActionButton actionPanel = currentStep.getActionPanel();
            // The forward button becomes the default only when the step has no action button and
            // is printed. Otherwise the step's action button, which may be null, becomes the
            // default.
            if (actionPanel == null && currentStep.isPrinted())
            {
                getRootPane().setDefaultButton(getForwardButton());
                getForwardButton().requestFocusInWindow();
            }
            else
            {
                getRootPane().setDefaultButton(actionPanel);
            }
        }
        else
        {
            getBackButton().setEnabled(false);
            getForwardButton().setEnabled(false);
            getCancelButton().setEnabled(true);
        }
    }

    /**
     * Liefert den Uploader, welcher die Übertragung durchführt und die Protokolldateien erstellt.
     *
     * @return Uploader Der Uploader dieses Dialogs.
     */
    protected Uploader getUploader()
    {
        return uploader;
    }

    @Override
    public void close()
    {
        super.close();
    }
}
