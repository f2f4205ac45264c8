package ch.talterio.jfw;

/**
 * Objekt, das belegte Ressourcen (Dateien, Dokumente) ausdrücklich freigibt.
 */
public interface Destructible {

	/** Gibt die Ressourcen frei. */
	void destruct();
}
