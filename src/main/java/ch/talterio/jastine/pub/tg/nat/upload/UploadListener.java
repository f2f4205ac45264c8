package ch.talterio.jastine.pub.tg.nat.upload;

/**
 * Implementierende Instanzen dieses Interface werden über die Statusveränderungen des Uploads informiert.
 */
public interface UploadListener
{
    // Daten werden vorbereitet
    public static final int STATE_DATA = 1;
    // Übertragung an den Webservice
    public static final int STATE_UPLOAD = 2;
    // Antwort des Webservice
    public static final int STATE_RESPONSE = 3;
    // Erzeugen der Steuererklärung als PDF
    public static final int STATE_STE = 4;
    // Erzeugen des Protokolls
    public static final int STATE_PROTOCOL = 5;
    // Vorgang abgeschlossen
    public static final int STATE_DONE = 6;

    /**
     * Der Upload wird nun gestartet.
     */
    public void onUploadStarting();

    /**
     * Es beginnt nun das Erzeugen des PDF von der Anwendungsseite.
     */
    public void onPdfCreating();

    /**
     * Es beginnt nun das Erzeugen des Protocol-PDF von der Anwendungsseite.
     */
    public void onProtocolCreating();

    /**
     * Der Vorgang der Transmission wurde beendet.
     * 
     * @param stage Die Ausführungsstufe, wo das Problem auftrat.
     * @param code Der von der Webservice-Schnittstelle erhaltene Code.
     * @param error Ein Fehlerobjekt, welches vom Upload geworfen wurde.
     */
    public void onUploadResult(final int stage, final int code, final Exception error);
}
