package ch.talterio.jastine;

/** Die Anwendung, in der die Formulare laufen (Start); der Kontext fragt sie nach ihrer Navigationssequenz. */
public interface Application {

	/** Name der Reihenfolge des Schemas, der Weiter/Zurück folgen (z.B. "Navigationssequenz"). */
	String getNavigationSequence();
}
