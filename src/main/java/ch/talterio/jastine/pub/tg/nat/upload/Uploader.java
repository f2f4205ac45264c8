package ch.talterio.jastine.pub.tg.nat.upload;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.pdf.PdfDocument;
import ch.talterio.jastine.pub.tg.nat.NativePrintJob;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jastine.pub.tg.nat.form.TaxFormData;
import ch.talterio.jastine.pub.tg.nat.webserviceclient.TaxDeclaration;
import ch.talterio.jastine.pub.tg.nat.webserviceclient.TaxDeclarationWebService;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.data.transfer.Transmission;
import ch.talterio.jfw.tools.SystemTools;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.SOAPBinding;

import com.sun.xml.ws.wsdl.parser.InaccessibleWSDLException;

import org.apache.log4j.Logger;

/**
 * Der Uploader überträgt die Steuererklärung an den Webservice und erzeugt die PDF-Dateien.
 */
public class Uploader implements Runnable
{
    static final Logger LOG = Logger.getLogger("Uploader");

    /**
     * Property to read the webservice-url from.
     */
    public static final String URL_PROPERTY = "efisc.url";

    /**
     * Die URL des Webservices.
     */
    public static final String SERVICE_WSDL_URL = "https://upload.tax.example/service/TaxDeclaration?wsdl";

    /** Code der QA-Einträge */
    public static final String ENV_QA = "QA";
    /** Code der FB-Einträge */
    public static final String ENV_FB = "FB";

    /**
     * Ergebniscode, steht für eine Fehlerlose Übertragung.
     * <br><br>
     * <strong>0</strong>
     */
    public static final int RESULT_OK = 0;

    /**
     * Serverseitiger Fehler.
     * <br><br>
     * <strong>-1</strong>
     */
    public static final int ERR_UNKNOWN = -1;

    /**
     * Authentifizierungs-Fehler.
     * <br><br>
     * <strong>-2</strong>
     */
    public static final int ERR_AUTH = -2;

    /**
     * Sperrzeit-Fehler.
     * <br><br>
     * <strong>-3</strong>
     */
    public static final int ERR_LOCKED = -3;

    /**
     * Fehlerhafte Prüfsumme der übertragenen Daten.
     * <br><br>
     * <strong>-4</strong>
     */
    public static final int ERR_HASH = -4;

    /**
     * Fehlerhafte Containerdatei.
     * <br><br>
     * <strong>-5</strong>
     */
    public static final int ERR_CONTAINER = -5;

    /**
     * Schwerer Fehler in der Containerdatei.
     * <br><br>
     * <strong>-6</strong>
     */
    public static final int ERR_BAD_SDS = -6;


    /** Referenz auf ein Objekt, welches sich über den Verlauf der Übertragung informiert. */
    private UploadListener listener = null;

    /** Die zu übertragenden Daten (Container und Prüfsumme). */
    private EFiscContainerBuilder declarationData = null;

    /**
     * Das Passwort, welches zum Auslösen des Anmeldevorganges notwendig ist. Der Inhalt wird hier vom Benutzer via
     * Maske abgefragt.
     */
    private String password = null;

    /** Die lokal erzeugte PDF-Datei */
    private File pdfFile;

    /**
     * Flag, welches angibt, ob das lokale Steuerformular zum Upload bereit ist.<br>
     * Hiermit soll verhindert werden, dass das Steuerformular vor jedem Upload erneut erstellt werden muss.<br>
     * Wird nur true, wenn erzeugung erfolgreich.
     */
    private boolean pdfReady = false;

    /** Die lokal erzeugte PDF-Datei als Protokoll */
    private File protocolFile;

    /** Fehler der letzten Übertragung, kann auch <code>null</code> sein, falls keiner auftrat. */
    private Exception lastError;

    /** Die Transaktionsnummer der letzten Übertragung, oder <code>0</code>, wenn keine stattfand. */
    private int transactionNumber = 0;


    /**
     * Führt die Übertragung und das Erzeugen der PDF-Dateien nacheinander aus.
     */
    @Override
    public void run()
    {
        // Build job
        lastError = null;
        // Reset on every run so the error or number of an earlier attempt does not leak into this
        // one.
        transactionNumber = 0;
        boolean succeeded = true;

        SystemTools.init();

        // The container is built only once per Uploader. It is kept after success, so retries
        // resend the same data and digest. openDeclarationData sets it back to null on failure,
        // and the next run rebuilds it.
        if (declarationData == null)
        {
            succeeded = openDeclarationData();
        }
        // The steps run in a fixed order. Each failing step has already reported its own stage to
        // the listener, so run simply stops, and only a full success reports STATE_DONE.
        if (succeeded)
        {
            succeeded = submitDeclaration();
        }
        if (succeeded)
        {
            succeeded = preparePdf();
        }
        if (succeeded)
        {
            succeeded = createProtocol();
        }
        if (succeeded)
        {
            // lastError is always null here, because submitDeclaration only succeeds when no
            // exception was caught.
            notifyResult(UploadListener.STATE_DONE, transactionNumber, lastError);
        }
    }

    /**
     * Informiert das <code>UploadListener</code>-Objekt über die Resultate des Uploads.
     *
     * @param stage Eine ID, welche den Schritt angibt, welcher beendet wurde.
     * @param code Der Code, welcher vom Webservice zurückgegeben wurde.
     * @param error Der geworfene Fehler, kann auch <code>null</code> sein.
     */
    private void notifyResult(final int stage, final int code, final Exception error)
    {
        // Without a listener, neither the result is reported nor the temporary file removed.
        if (getListener() != null)
        {
            // This runs for success and failure alike. If the temporary file cannot be removed,
            // the file at getPdfPath, which createProtocol writes, is deleted instead.
            if (!removeTempFile())
            {
                // Konnte die temporäre Datei nicht entfernt werden, wird die PDF-Datei gelöscht
                File f = new File(getPdfPath());
                f.delete();

            }
            getListener().onUploadResult(stage, code, error);
        }
    }

    /**
     * Öffnet die zu übertragenden Daten.
     *
     * @return <code>false</code> falls ein Fehler auftritt, ansonsten <code>true</code>.
     */
    private boolean openDeclarationData()
    {
        try
        {
            // The builder is assigned before create, so a failure inside create is undone by the
            // reset in the catch.
            declarationData = new EFiscContainerBuilder();
            declarationData.create();
            return true;
        }
        catch (Exception ex)
        {
            declarationData = null;
            notifyResult(UploadListener.STATE_DATA, 0, ex);
            return false;
        }
    }

    /**
     * Fein säuberlich die Steuererklärung als PDF erzeugen.
     *
     * @return <code>false</code> falls ein Fehler auftritt, ansonsten <code>true</code>.
     */
    private boolean preparePdf()
    {
        if (getListener() != null)
        {
            // The listener is informed even when an already finished PDF is reused.
            getListener().onPdfCreating();
        }

        boolean success = pdfReady;

        // The PDF is rebuilt if it was never marked ready, has no file, or its file has since been
        // deleted. Otherwise a retry reuses it.
        if (!pdfReady || pdfFile == null || !pdfFile.exists())
        {
            pdfReady = false;
            success = createPdf();
            pdfReady = success;

        }
        // The failure is reported with code 0 and no exception, and the panel then shows the
        // message for creating the declaration PDF.
        if (pdfFile == null)
        {
            notifyResult(UploadListener.STATE_STE, 0, null);
            return false;

        }
        else
        {
            return success;
        }

    }

    /**
     * Writes the declaration PDF and keeps pdfReady equal to "a file was produced". The whole
     * process runs between beginUpdate and endUpdate.
     */
    public boolean createPdf()
    {
        AppContext.getInstance().beginUpdate();
        final PdfDocument pdfDocument = AppContext.getInstance().getPdfDocument();

        pdfDocument.setOfficeMode(true);
        try
        {
            Iterator<?> it = AppContext.getInstance().getStructure()
                    .iterator();
            while (it.hasNext())
            {
                DeclarationEntry entry = (DeclarationEntry) it.next();
                // QA and FB entries are kept out of the declaration PDF. Other entries are marked
                // for printing only when checkPrintJob accepts their file.
                if (entry.getDefinition().getCode().equals(Uploader.ENV_QA)
                        || entry.getDefinition().getCode().equals(Uploader.ENV_FB))
                {
                    // Do, drucke alles
                    entry.setState(PdfDocument.STATE_EXCLUDED);
                }
                else if (SystemTools.checkPrintJob(entry
                    .getFile(), 1))
                {
                    entry.setPrintState(PdfDocument.PRINT_STATE_PRINT);
                }
            }

            // Reset before writing, so an exception leaves pdfFile null and the method returns
            // false.
            pdfFile = null;
            NativePrintJob.applyPrintSettings(pdfDocument, true, false);
            // Zieldatei im Zielverzeichnis anlegen, einschl. Konvertierung als PDF
            pdfFile = NativePrintJob.writePdfFile(NativePrintJob.buildPdfPath(), pdfDocument);

        }
        catch (Exception ex)
        {
            LOG.error("Error while creating Steuererklärung as Pdf.", ex);
            pdfFile = null;
        }
        finally
        {
            // The document is destroyed and the update ended in every case, whether writing
            // succeeded or failed.
            pdfDocument.destruct();
            AppContext.getInstance().endUpdate();
        }

        if (pdfFile == null)
        {
            pdfReady = false;
            return false;

        } else
        {
            pdfReady = true;
            return true;
        }

    }

    /**
     * Selects the opposite of createPdf: only QA entries, and FB entries that are in the FB
     * section, go into the protocol.
     */
    private boolean createProtocol()
    {
        // Erzeugen des Protokolls zur Übertragung
        if (getListener() != null)
        {
            getListener().onProtocolCreating();
        }
        AppContext.getInstance().beginUpdate();
        final PdfDocument pdfDoc = AppContext.getInstance().getPdfDocument();

        try
        {
            Iterator<?> it = AppContext.getInstance().getStructure()
                    .iterator();
            while (it.hasNext())
            {
                DeclarationEntry entry = (DeclarationEntry) it.next();
                if (entry.getDefinition().getCode().equals(Uploader.ENV_QA)
                        || entry.getDefinition().getCode().equals(Uploader.ENV_FB))
                {
                    if (entry.getDefinition().getCode().equals(Uploader.ENV_QA))
                    {
                        entry.setPrintState(1);
                        entry.setPrintState(PdfDocument.PRINT_STATE_PRINT);
                    }
                    if (entry.getDefinition().getCode().equals(Uploader.ENV_FB))
                    {
                        // An FB entry is printed only when the FB section contains it. All other
                        // FB entries are excluded.
                        if (AppContext.getInstance().getStructure()
                                .getSection(Uploader.ENV_FB).contains(entry))
                        {
                            entry.setPrintState(PdfDocument.PRINT_STATE_PRINT);
                        }
                        else
                        {
                            entry.setState(PdfDocument.STATE_EXCLUDED);
                        }
                    }

                }
                else
                {
                    // Every entry that is neither QA nor FB is excluded from the protocol.
                    entry.setState(PdfDocument.STATE_EXCLUDED);
                }
            }

            protocolFile = null;

            // The filter, protocol mode and start page are set before the pages are counted, so
            // the count reflects the protocol selection.
            pdfDoc.setFilter(null);
            pdfDoc.setProtocolMode(true);
            pdfDoc.setStartPage(0);

            // With no pages, nothing is written and protocolFile stays null. This is reported as a
            // STATE_PROTOCOL failure.
            if (pdfDoc.getNumberOfPages() > 0)
            {
                // The protocol goes to getPdfPath. pdfExists checks that same path, and
                // notifyResult may delete it.
                protocolFile = NativePrintJob.writePdfFile(getPdfPath(), pdfDoc);
            }

        }
        catch (Exception ex)
        {
            LOG.error("Error while creating Transmissionprotocol.", ex);
            protocolFile = null;
        }
        finally
        {
            // return the PDF-Document
            pdfDoc.destruct();
            AppContext.getInstance().endUpdate();
        }

        if (protocolFile == null)
        {
            notifyResult(UploadListener.STATE_PROTOCOL, 0, null);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Führt die Anfrage an den Webservice durch.
     *
     * @return <code>false</code> falls ein Fehler auftritt, ansonsten <code>true</code>.
     */
    private boolean submitDeclaration()
    {
        if (getListener() != null)
        {
            getListener().onUploadStarting();
        }

        // Der Webservice-Connector
        TaxDeclarationWebService port = null;

        try
        {
            // Lese die Url aus der Konfiguration
            String urlStr = UserPreferences.getInstance().getProperty(URL_PROPERTY);
            // A missing or malformed property value makes new URL throw MalformedURLException.
            // This is caught and reported as STATE_UPLOAD with no cause, so the panel shows its
            // generic message.
            URL url = new URL(urlStr);
            TaxDeclaration service = new TaxDeclaration(url, new QName(
                    "http://ws.service.taxdeclaration.tg.talterio.ch/", "TaxDeclaration"));

            // Call Web Service Operation
            port = service.getTaxDeclarationWebServicePort();

            BindingProvider bp = (BindingProvider) port;
            SOAPBinding binding = (SOAPBinding) bp.getBinding();

            // The request is streamed in 8192-byte HTTP chunks, and binary data above 2048 bytes
            // goes out as an MTOM attachment instead of inline.
            Map<String, Object> ctxt = bp.getRequestContext();
            // in bytes
            ctxt.put("com.sun.xml.ws.transport.http.client.streaming.chunk.size", 8192);
            // in bytes
            ctxt.put("com.sun.xml.ws.common.MtomThresholdValue", 2048);

            // The container zip is streamed from its file rather than loaded into memory first.
            DataHandler dh = new DataHandler(new FileDataSource(declarationData.getZipFile()));

            // Webservice wird aufgerufen
            transactionNumber = port.taxDeclaration(getSubmitterId(), getMunicipalityNumber(), // Gemeinde-Nummer
                    getRegistrationNumber(), // Registrierungs-Nummer
                    getBirthDate(), // Geburtsdatum des Steuerpflichtigen als YYYYMMDD
                    getPassword(),
                    declarationData.getDigest(), // Prüfsumme über die Daten
                    dh);

        }
        catch (Exception ex)
        {
            // Merken für Rückmeldung an listener
            lastError = ex;
            // InaccessibleWSDLException carries its errors in a list but has no cause. The first
            // error becomes the cause so that the panel can classify connection and SSL failures.
            if (ex instanceof InaccessibleWSDLException && ex.getCause() == null) // Ursache: erster Fehler beim Laden der WSDL
                ex.initCause(((InaccessibleWSDLException) ex).getErrors().get(0));
            LOG.error("error while Uploading", ex);

        }

        // A negative transaction number is a server error code. If an exception came first, the
        // code stays 0.
        if (lastError != null || transactionNumber < 0)
        {
            notifyResult(UploadListener.STATE_UPLOAD, transactionNumber, lastError);
            return false;

        }
        else
        {
            // The transaction number and the hash of the digest are stored, and the document is
            // saved before any PDF is created. A later PDF failure therefore still leaves the
            // upload recorded.
            TaxFormData form = new TaxFormData(AppContext.getInstance().getTaxDocument());
            form.setTransactionNumber(new Integer(transactionNumber).toString());

            LOG.info("UPLOAD TRANSACTION NUMBER: " + new Integer(transactionNumber).toString());
            form.setTransmission(new Transmission());
            // calculating a hash of declarationData
            final String hash = SystemTools.computeHash(declarationData
                .getDigest());

            form.setTransmissionHash(hash);
            LOG.info("UPLOAD TRANSMISSION HASH: " + hash);

            Start.getInstance().saveDocument(Start.getInstance().getCurrentDocument());
            return true;
        }
    }

    public int getSubmitterId()
    {
        return AppContext.getInstance().getTaxDocument().getSubmitterId();
    }

    /**
     * Returns the municipality number, which refers the tax office,
     * where the taxdeclaration should be sent to
     * 
     * @return the Municipality-number
     */
    public int getMunicipalityNumber()
    {
        // The numeric value is cast to int, so any fractional part is dropped.
        return (int) AppContext.getInstance().getTaxDocument().getGroup(
                "StaticElements").getNumericValue("MDT_NKantGemeindeNr");
    }

    /**
     * Returns the registration-number of the tax-payer
     * 
     * @return the registration-number
     */
    public long getRegistrationNumber()
    {
        return AppContext.getInstance().getTaxDocument()
                .getGroup("StaticElements").getGroup("MDT_CRegNr").getLongValue();
    }

    /**
     * Returns the birth-date of the tax-payer
     * 
     * @return the birth-date formatted as yyyyMMdd
     */
    public String getBirthDate()
    {
        // A new formatter on every call avoids sharing a SimpleDateFormat, which is not
        // thread-safe, with the worker thread. Example: 5 March 1970 becomes "19700305".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(AppContext.getInstance().getTaxDocument().getGroup(
                "StaticElements").getGroup("MDT_DGeburtsdatum").getDateValue().getTime());
    }

    /**
     * Remove the temp-file of the transferred PDF-Document
     * 
     * @return true if file was successfully removed
     */
    public static boolean removeTempFile()
    {

        TaxFormData form = new TaxFormData(AppContext.getInstance().getTaxDocument());
        return SystemTools
                .deleteFile(form.getName());
    }

    /**
     * Returns true if the protocol PDF-Document exists.
     * 
     * @return true if the file at {@link #getPdfPath()} exists
     */
    public static boolean pdfExists()
    {
        return new File(getPdfPath()).exists();
    }

    /**
     * Returns path of PDF-file
     * <br>
     * REMARK: Derived from the path of the current tax-document
     * 
     * @return the path of the PDF-file
     */
    public static String getPdfPath()
    {
        final String path = Start.getInstance().getCurrentDocument().getFile().getAbsolutePath();
        final int idx = path.lastIndexOf("fisc13");

        // The document path must contain the marker; otherwise idx is -1 and substring throws.
        // Example: "/d/tax.fisc13" gives idx 7 and the result "/d/tax_2013_Q.pdf".
        return path.substring(0, idx - 1) + "_" + 2013 + "_Q.pdf";
    }

    /**
     * Returns the password, which was given by the user for the transmission
     * @return the password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Setzt das Passwort, welches zur Authentifizierung verwendet wird.
     *
     * @param password Das vom benutzer eingegebene Passwort.
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Liefert die erzeugte PDF-Datei der Steuererklärung.
     *
     * @return die PDF-Datei, oder <code>null</code>
     */
    public File getPdfFile()
    {
        return pdfFile;
    }

    /**
     * Returns the currently registered listener, who is notified of any progress being made (that is all changes of the
     * state).
     *
     * @return {@link UploadListener}
     */
    public UploadListener getListener()
    {
        return listener;
    }

    /**
     * Sets the currently registered listener
     *
     * @param uploadListener the listener to notify
     */
    public void setListener(UploadListener uploadListener)
    {
        listener = uploadListener;
    }

}
