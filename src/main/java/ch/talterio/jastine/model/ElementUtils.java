package ch.talterio.jastine.model;

/** Hilfen zwischen Daten und Deklarationsstruktur. */
public final class ElementUtils {

	private ElementUtils() {
	}

	/**
	 * Name des Eintrags, für den die Druckgruppe in der Deklaration des Behälters steht
	 * (z.B. "KI" für die Kinderformulare); null, wenn der Behälter in keinem Datenmodell hängt.
	 */
	public static String getEntryName(PrintGroup group, ElementContainer container) {
		DataModel model = container.getModel();
		return model == null ? null : model.getStructure().getEntryName(group.getEntryCode());
	}
}
