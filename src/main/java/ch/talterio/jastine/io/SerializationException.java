package ch.talterio.jastine.io;

/** Fehler beim Schreiben oder Lesen der Daten einer Steuererklärung. */
public class SerializationException extends Exception {

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
