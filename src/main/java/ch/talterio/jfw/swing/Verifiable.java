package ch.talterio.jfw.swing;

/**
 * Feld, das seine Eingabe beim Verlassen selbst prüft.
 */
public interface Verifiable {

	/** @return true, wenn die Eingabe gültig ist (sonst bleibt der Fokus im Feld) */
	boolean verifyInput();
}
