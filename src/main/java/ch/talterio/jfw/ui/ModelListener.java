package ch.talterio.jfw.ui;

/**
 * Beobachter eines Datenmodells (z.B. der Daten einer Steuererklärung).
 */
public interface ModelListener {

	/** Ein Wert des Modells wurde geändert. */
	void modelChanged();

	/** Das Modell wurde geleert. */
	void modelCleared();
}
