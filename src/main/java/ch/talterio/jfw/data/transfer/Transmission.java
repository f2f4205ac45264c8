package ch.talterio.jfw.data.transfer;

import ch.talterio.jfw.types.date.DateValue;

/**
 * Zeitpunkt der elektronischen Übermittlung der Steuererklärung.
 */
public class Transmission extends DateValue {

	/** Übermittlung jetzt. */
	public Transmission() {
		super();
	}
}
