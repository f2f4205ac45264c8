/*
 * Runs the first upload step: an instruction text, a password entry with an upload button, and a
 * progress area that reports each stage of the transmission. Pressing the button locks input and
 * navigation, takes the dialog's shared Uploader once, registers this panel as its listener, hands
 * over the password and starts the uploader on a worker thread. The uploader calls back through
 * the listener methods, each stage swapping the progress text. The final result either marks the
 * step as printed and reports the PDF path, or re-enables input and picks an error message from
 * the failing stage, the exception cause or the server code, and then restores navigation and the
 * busy state.
 */
package ch.talterio.jastine.pub.tg.nat.upload;

import ch.talterio.hexinput.TripleHexField;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.ui.ActionButton;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.BaseTextArea;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;
import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

/**
 * Serves both as wizard step and as the uploader's listener; the inherited printed flag means
 * "upload succeeded" here, and UploadDialog.updateButtons enables the forward button only while it
 * is set.
 */
public class UploadStep1Panel extends UploadStepPanel implements UploadListener
{
    /**
     * Used to log the numeric error code whenever the server answers with a failure code instead
     * of throwing.
     */
    static final Logger LOG = Logger.getLogger("Step1Panel");

    private BaseTextArea infoText;

    private BasePanel passwordPanel;

    private TextLabel passwordLabel;

    /**
     * Its value is copied into the uploader as a String on every upload click, so a corrected
     * entry is used on a retry.
     */
    private TripleHexField passwordField;

    private ActionButton uploadButton;

    /**
     * Shown to the right of the progress label only after a successful result; the failure icon
     * panel below plays the same role for errors.
     */
    private BasePanel successIconPanel;

    private BasePanel errorIconPanel;

    private TextLabel progressLabel;

    /**
     * Its children are removed and rebuilt on every showProgress call, so it holds at most the
     * label and one icon.
     */
    private BasePanel progressPanel;

    /** Der Uploader, kümmert sich um die Anfragen */
    private Uploader uploader = null;

    /** ID des Ergebnisses, welches eine erfolgreiche Übertragung anzeigt. */
    private static final int RESULT_OK = 0;

    /** ID des Ergebnisses, welches einen Fehler anzeigt. */
    private static final int RESULT_FAILED = -1;

    /** Der Constraint für die Buttons unten im Fenster. */
    private GridBagConstraints buttonConstraints = null;

    public UploadStep1Panel()
    {
        super();
        configureStep();
    }

    /**
     * Setzt die Texte und den Anfangszustand der Navigation dieses Schrittes.
     */
    private void configureStep()
    {
        setTitleKey("upload.step1.title");
        setDescriptionKey("upload.step1.description");
        setNumberKey("upload.step1.number");

        // The step starts unprinted so the dialog keeps the forward button disabled until an
        // upload succeeds; back stays off because this is the first step.
        setPrinted(false);
        setBackEnabled(false);
        setCancelEnabled(true);
    }

    /**
     * Baut das Layout des Panels auf.
     */
    @Override
    protected void buildLayout()
    {

        // The parent layout is built first and then replaced by a GridBagLayout, so only the
        // components added below take part in the final layout.
        super.buildLayout();

        GridBagConstraints infoConstraints = new GridBagConstraints();
        infoConstraints.fill = GridBagConstraints.BOTH;
        infoConstraints.gridx = 0;
        infoConstraints.gridy = 1;
        infoConstraints.weightx = 0;
        // Only the info text has vertical weight, so it absorbs all extra height and the rows
        // beneath keep their preferred heights.
        infoConstraints.weighty =1;
        infoConstraints.insets = new Insets(5,10,0,10);
        infoConstraints.gridwidth = 5;

        GridBagConstraints passwordConstraints = new GridBagConstraints();
        passwordConstraints.gridx = 2;
        passwordConstraints.gridy = 2;
        passwordConstraints.fill = GridBagConstraints.NONE;
        passwordConstraints.weightx = 0.5;
        passwordConstraints.anchor = GridBagConstraints.CENTER;
        // The wide 160 pixel side insets keep the password box narrow and centered under the text.
        passwordConstraints.insets = new Insets(0, 160, 10, 160);

        GridBagConstraints progressConstraints = new GridBagConstraints();
        progressConstraints.gridx = 2;
        progressConstraints.gridy = 3;
        progressConstraints.fill = GridBagConstraints.NONE;
        progressConstraints.weightx = 0.5;
        progressConstraints.anchor = GridBagConstraints.CENTER;
        progressConstraints.insets = new Insets(0, 10, 0, 10);

        buttonConstraints = new GridBagConstraints();
        buttonConstraints.gridx = 2;
        buttonConstraints.gridy = 4;
        buttonConstraints.fill = GridBagConstraints.NONE;
        buttonConstraints.weightx = 0.5;
        buttonConstraints.anchor = GridBagConstraints.CENTER;
        buttonConstraints.insets = new Insets(15,0,15, 0);

        setLayout(new GridBagLayout());
        add(getInfoText(), infoConstraints);
        add(getPasswordPanel(), passwordConstraints);
        // The progress panel is placed in row 4 of column 2, centered with 15 pixel gaps above and
        // below.
        add(getProgressPanel(), buttonConstraints);
    }

    /**
     * Erzeugt das Textfeld mit der Anleitung zu diesem Schritt.
     *
     * @return Ein Textfeld als Info-Text
     */
    private BaseTextArea getInfoText()
    {
        if (infoText == null)
        {
            infoText = new BaseTextArea();
            infoText.setBackground(this.getBackground());
            infoText.setEditable(false);
            infoText.setFocusable(false);
            infoText.setLineWrap(true);
            infoText.setWrapStyleWord(true);

            // The captions of the upload and cancel buttons are inserted into the instruction
            // text, so the text always names the labels the user actually sees.
            String[] arguments = new String[3];
            arguments[0] = Messages.getInstance().getText("upload.startupload.button");
            arguments[1] = Messages.getInstance().getText("_buttonCancel");
            String txt = Messages
                    .getInstance().formatText("upload.step1.text", arguments);

            infoText.setText(txt);
        }
        return infoText;
    }

    /**
     * Erzeugt ein PW-Label.
     *
     * @return Einen Labeltext für die Eingabe des PW.
     */
    private TextLabel getPasswordLabel()
    {
        if (passwordLabel == null)
        {
            passwordLabel = new TextLabel("upload.password.label");
        }
        return passwordLabel;
    }

    /**
     * Erzeugt das Feld zur Eingabe des Passwortes.
     *
     * @return Ein Eingabefeld für das PW.
     */
    private TripleHexField getPasswordField()
    {
        if (passwordField == null)
        {
            passwordField = new TripleHexField();
        }
        return passwordField;
    }

    /**
     * Erzeugt das Panel, welches Label, Eingabefeld und Upload-Knopf enthält, um das Passwort abzufragen.
     *
     * @return Das Panel zur Passworteingabe.
     */
    private BasePanel getPasswordPanel()
    {
        if (passwordPanel == null)
        {
            passwordPanel = new BasePanel(new FlowLayout(FlowLayout.LEFT));
        }

        // Etwas Luft zum Label
        getPasswordLabel().setBorder(new EmptyBorder(2,2,2,10));

        passwordPanel.add(getPasswordLabel());
        passwordPanel.add(getPasswordField());
        passwordPanel.add(Box.createHorizontalStrut(3));
        passwordPanel.add(getUploadButton());

        // The frame line uses a darker shade of this panel's own background so it stays visible
        // against it.
        passwordPanel.setBorder(BorderFactory.createLineBorder(getBackground().darker()));

        return passwordPanel;
    }

    /**
     * Erzeugt den Upload-Knopf.
     *
     * @return Der Knopf zu Starten der Transaktion.
     */
    private ActionButton getUploadButton()
    {
        if (uploadButton == null)
        {
            uploadButton = new ActionButton(new UploadAction());
        }
        return uploadButton;
    }

    /**
     * Erzeugt das Panel, welches das Erfolgs-Icon anzeigt.
     *
     * @return Das Panel mit dem Erfolgssymbol.
     */
    private BasePanel getSuccessIconPanel()
    {
        if (successIconPanel == null)
        {
            successIconPanel = new BasePanel()
            {
                // The image is loaded once when the panel is created; paintComponent only draws it
                // at the top-left corner and paints no background.
                ImageIcon icon = new ImageIcon(ResourceManager.getInstance().getResource("check2.png"));

                @Override
                public void paintComponent(Graphics g)
                {
                    g.drawImage(icon.getImage(), 0, 0, null);
                }
            };
            // Vorzugsgrösse
            successIconPanel.setPreferredSize(new Dimension(32, 32));
        }
        return successIconPanel;
    }

    /**
     * Erzeugt das Panel, welches das Fehler-Icon anzeigt.
     *
     * @return Das Panel mit dem Fehlersymbol.
     */
    private BasePanel getErrorIconPanel()
    {
        if (errorIconPanel == null)
        {
            errorIconPanel = new BasePanel()
            {
                ImageIcon icon = new ImageIcon(ResourceManager.getInstance().getResource("delete2.png"));

                @Override
                public void paintComponent(Graphics g)
                {
                    g.drawImage(icon.getImage(), 0, 0, null);
                }
            };
            // Vorzugsgrösse
            errorIconPanel.setPreferredSize(new Dimension(32, 32));
        }
        return errorIconPanel;
    }

    /**
     * Erzeugt den Fortschrittanzeiger.
     *
     * @return Ein Label mit laufendem Text, zeigt den Status der Übertragung an.
     */
    private TextLabel getProgressLabel()
    {
        if (progressLabel == null)
        {
            progressLabel = new TextLabel(" ");
            progressLabel.setForeground(Color.blue);
        }
        return progressLabel;
    }

    /**
     * Erzeugt das Panel zum Anzeigen des Fortschrittes.
     *
     * @return Ein Panel, welches den Fortschritt anzeigt.
     */
    private BasePanel getProgressPanel()
    {
        if (progressPanel == null)
        {
            progressPanel = new BasePanel(new FlowLayout(FlowLayout.LEFT));
            // The height of 34 is kept by every showProgress state, so the row height does not
            // jump while the text changes.
            progressPanel.setPreferredSize(new Dimension(10, 34));
        }
        return progressPanel;

    }

    /**
     * Gibt den Upload-Button als Aktions-Panel zurück, falls noch nicht hochgeladen wurde.
     *
     * @return Den Upload-Button, falls noch nicht hochgeladen wurde, ansonsten <code>null</code>.
     */
    @Override
    public ActionButton getActionPanel()
    {
        // UploadDialog.updateButtons makes the returned button the default button, so Enter starts
        // the upload until it succeeds; once printed, null lets the forward button become default
        // instead.
        if (isPrinted())
        {
            return null;
        }
        else
        {
            return getUploadButton();
        }
    }

    /**
     * Wird vom Uploader aufgerufen, um die Gui entsprechend zu aktualisieren.
     */
    @Override
    public void onUploadStarting()
    {
        // Called when the uploader begins talking to the web service; the data preparation text
        // shown by the click is replaced here.
        showProgress(UploadListener.STATE_UPLOAD);
    }

    /**
     * Wird vom Uploader aufgerufen, um die Gui entsprechend zu aktualisieren.
     */
    @Override
    public void onPdfCreating()
    {
        showProgress(UploadListener.STATE_STE);
    }

    /**
     * Wird vom Uploader aufgerufen, um die Gui entsprechend zu aktualisieren.
     */
    @Override
    public void onProtocolCreating()
    {
        showProgress(UploadListener.STATE_PROTOCOL);
    }

    /**
     * Behandelt das Resultat des Upload-Versuches.
     * 
     * @param stage Die Ausführungsstufe, wo das Problem auftrat.
     * @param code Der von der Webservice-Schnittstelle erhaltene Code.
     * @param error Ein Fehlerobjekt, welches vom Upload geworfen wurde.
     */
    @Override
    public void onUploadResult(int stage, int code, Exception error)
    {
        // Success requires the final stage, no exception and a non-negative code, which is the
        // transaction number the uploader passes. Example: stage 6, null, 4711 goes here; stage 2
        // with code -2 goes to the error branch.
        if (stage == STATE_DONE && error == null && code >= 0)
        {
            // Ok
            showProgress(RESULT_OK);
            setPrinted(true);

            // The PDF file cannot be null here: Uploader.preparePdf returns false and reports
            // STATE_STE whenever it is null, so the done stage is never reached without it.
            MessageDialogs.showMessage(getWizard(),
                    "upload.success.title", "upload.success",
                    new String[]
                    {
                        uploader.getPdfFile().getAbsolutePath() });
        }
        else
        {
            // Fehler
            showProgress(RESULT_FAILED);

            // Enable editation, for second try
            getPasswordField().setEnabled(true);
            // Both inputs were disabled when the upload started; they come back only on failure,
            // so after success no second upload can be started from this step.
            getUploadButton().setEnabled(true);

            getPasswordField().requestFocusInWindow();

            // STATE_DATA has no case, so a failure while building the container shows only the
            // failure marker without a message box.
            switch (stage)
            {
                case STATE_UPLOAD:
                case STATE_DONE:
                    // Fehler während Übertragung oder Auslösen
                    if (error != null)
                    {
                        // The SSL message is chosen when the cause is an SSLHandshakeException or
                        // an IOException directly wrapping one. A null cause fails every
                        // instanceof test below and ends in the unknown message.
                        if ( !(error
                                .getCause() instanceof SSLHandshakeException)
                                && !(error.getCause() instanceof IOException && error
                                        .getCause()
                                        .getCause() instanceof SSLHandshakeException))
                        {
                            // ConnectException is a subclass of IOException, so this test must
                            // come before the IOException branch or connection failures would be
                            // reported as missing responses.
                            if (error.getCause() instanceof ConnectException)
                            {
                                // Konnte keine Verbindung aufbauen
                                String[] options = new String[5];
                                // The captions of the Extras menu and its Options item are passed
                                // as message arguments so the text can point the user to where the
                                // connection settings are changed.
                                options[0] = Messages.getInstance().getText("_menuExtras");
                                options[1] = Messages.getInstance().getText("_menuItemOptionen");
                                MessageDialogs.showFormattedError(getWizard(),
                                        "upload.error.title",
                                        "upload.error.noconnection", options);

                            }
                            else if (error.getCause() instanceof FileNotFoundException
                                    || error.getCause() instanceof XMLStreamException
                                    || error.getCause() instanceof IOException)
                            {
                                // Keine verwertbare Antwort erhalten
                                MessageDialogs
                                        .showError(getWizard(), "upload.error.title",
                                                "upload.error.noresponse");
                            }
                            else
                            {
                                // Unbekannte Übertragungs-Fehlerursache
                                MessageDialogs
                                        .showError(getWizard(), "upload.error.title",
                                                "upload.error.unknown");
                            }
                        }
                        else
                        {
                            // SSL konnt nicht ausgehandelt werden
                            MessageDialogs
                                    .showError(getWizard(), "upload.error.title",
                                            "upload.error.ssl");
                        }
                    }
                    else
                    {
                        // Kein Fehler, aber vom Webservice zurückgeliefert...

                        LOG.warn("Server response indicates error. Errorcode: "
                                + code);

                        // Reached when the call itself worked but returned a negative code;
                        // Uploader.submitDeclaration reports STATE_UPLOAD for any negative
                        // transaction number. Example: a returned -3 shows the locked message, and
                        // an unlisted -7 falls to the unknown text.
                        switch (code)
                        {
                            case Uploader.ERR_BAD_SDS:
                                // Schwerer Fehler
                                MessageDialogs
                                        .showError(getWizard(), "upload.error.title",
                                                "upload.response.badsds");
                                break;
                            case Uploader.ERR_CONTAINER:
                                // Schwerer Fehler
                                MessageDialogs
                                        .showError(getWizard(), "upload.error.title",
                                                "upload.response.badcontainer");
                                break;
                            case Uploader.ERR_HASH:
                                // Schwerer Fehler
                                MessageDialogs
                                        .showError(getWizard(), "upload.error.title",
                                                "upload.response.hash");
                                break;
                            case Uploader.ERR_LOCKED:
                                // expliziter Fehler vom Webservice-Server
                                MessageDialogs
                                        .showError(getWizard(), "upload.error.title",
                                                "upload.response.locked");
                                break;
                            case Uploader.ERR_AUTH:
                                // expliziter Fehler vom Webservice-Server
                                MessageDialogs
                                        .showError(getWizard(), "upload.error.title",
                                                "upload.response.auth");
                                break;
                            case Uploader.ERR_UNKNOWN:
                                // Serverseitiger Fehler
                                MessageDialogs
                                        .showError(getWizard(), "upload.error.title",
                                                "upload.response.servererr");
                                break;
                            default:
                                // Unbekannte Server-Fehlerursache
                                MessageDialogs
                                        .showError(getWizard(), "upload.error.title",
                                                "upload.error.unknown");
                                break;
                        }
                    }
                    break;
                // Re-enters as the done stage to reuse its cause and code mapping; the nested call
                // also restores navigation and the busy state, which then run a second time after
                // this switch.
                case STATE_RESPONSE:
                    // Fehler in der Webservice-Antwort
                    onUploadResult(UploadListener.STATE_DONE, code, error);
                    break;
                // The uploader reports this stage with code 0 and no exception when the tax
                // declaration PDF could not be written.
                case STATE_STE:
                    // Fehler beim Erzeugen der Steuererklärung als Pdf
                    MessageDialogs.showError(getWizard(), "upload.error.title",
                            "upload.error.createste");
                    break;
                // Reported with code 0 and no exception when no protocol file was written,
                // including when the protocol document had no pages.
                case STATE_PROTOCOL:
                    // Fehler beim Erzeugen des Protokolls
                    MessageDialogs.showError(getWizard(), "upload.error.title",
                            "upload.error.createprotocol");
                    break;
            }
        }

        // Re-enable navigation
        setCancelEnabled(true);
        ((UploadDialog) getWizard()).updateButtons();

        // User darf wieder agieren
        SystemTools.setBusy(getWizard(), false);
    }

    /**
     * Zeigt den Fortschritt im Panel am unteren Rand an.
     *
     * @param state Der Status der geändert wurde.
     */
    private void showProgress(int state)
    {
        // Clears the previous state first and drops any right border left from a result state, so
        // the label width measured below fits the new text only.
        getProgressPanel().removeAll();
        getProgressLabel().setBorder(new EmptyBorder(0,0,0,0));

        switch (state)
        {
            case UploadListener.STATE_DATA:
                getProgressLabel().setText("upload.progress.data");
                // The panel width follows the label width; with fill NONE and center anchor in the
                // grid, this keeps the progress line centered under the password box.
                getProgressPanel().setPreferredSize(new Dimension(getProgressLabel().getPreferredSize().width, 34));
                getProgressPanel().add(getProgressLabel());
                break;

            case UploadListener.STATE_UPLOAD:
                getProgressLabel().setText("upload.progress.upload");
                getProgressPanel().setPreferredSize(new Dimension(getProgressLabel().getPreferredSize().width, 34));
                getProgressPanel().add(getProgressLabel());
                break;

            case UploadListener.STATE_STE:
                getProgressLabel().setText("upload.progress.sterk");
                getProgressPanel().setPreferredSize(new Dimension(getProgressLabel().getPreferredSize().width, 34));
                getProgressPanel().add(getProgressLabel());
                break;

            case UploadListener.STATE_PROTOCOL:
                getProgressLabel().setText("upload.progress.protocol");
                getProgressPanel().setPreferredSize(new Dimension(getProgressLabel().getPreferredSize().width, 34));
                getProgressPanel().add(getProgressLabel());
                break;

            case RESULT_FAILED:
                getProgressLabel().setText("upload.progress.failure");
                getProgressLabel().setBorder(new EmptyBorder(0,0,0,10));
                // The width adds the 10 pixel label border and the 32 pixel icon. Example: a label
                // 200 pixels wide gives a panel 242 by 34.
                getProgressPanel().setPreferredSize(new Dimension(getProgressLabel().getPreferredSize().width +10+ 32,
                        34));
                getProgressPanel().add(getProgressLabel());
                getProgressPanel().add(getErrorIconPanel());
                break;

            case RESULT_OK:
                getProgressLabel().setText("upload.progress.success");
                getProgressLabel().setBorder(new EmptyBorder(0,0,0,10));
                getProgressPanel().setPreferredSize(new Dimension(getProgressLabel().getPreferredSize().width +10+ 32,
                        34));
                getProgressPanel().add(getProgressLabel());
                getProgressPanel().add(getSuccessIconPanel());
                break;
        }
        // Both the progress panel and this step are validated so the grid recomputes the centered
        // position after the size change.
        getProgressPanel().validate();
        validate();
    }


    /**
     * Die Aktion des Transmission-Buttons im Schritt 1.
     */
    private class UploadAction extends MenuAction
    {
        /**
         * The button caption uses the same message key that the instruction text quotes, so both
         * always match.
         */
        public UploadAction()
        {
            super();
            putValue(NAME, Messages
                    .getInstance().getText("upload.startupload.button"));
        }

        protected void performAction(ActionEvent ae)
        {
            // Inputs are locked before anything else so a second click cannot start a parallel
            // upload while this one runs.
            getPasswordField().setEnabled(false);
            getUploadButton().setEnabled(false);

            // Während der Übertragung ist die Navigation gesperrt
            setCancelEnabled(false);
            ((UploadDialog) getWizard()).updateButtons();

            // Der Uploader wird einmalig vom Dialog bezogen
            if (uploader == null)
            {
                // The uploader is taken from the dialog and given this listener only on the first
                // click; later clicks reuse it, so it keeps its container data and finished PDF
                // between attempts.
                uploader = ((UploadDialog) getWizard()).getUploader();
                uploader.setListener(UploadStep1Panel.this);
            }

            uploader
                    .setPassword(new String(getPasswordField().getValue()));
            // Each click wraps the same uploader in a new worker thread.
            WorkerThread t = new WorkerThread(uploader, "TG Transmission-Thread");

            // The data preparation text is shown right away, because the uploader first reports
            // progress only when it starts the web service call.
            showProgress(UploadListener.STATE_DATA);

            // User darf nicht agieren
            SystemTools.setBusy(getWizard(), true);

            t.start();
        }
    }

}
