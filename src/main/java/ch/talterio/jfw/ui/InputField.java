package ch.talterio.jfw.ui;

import ch.talterio.jfw.swing.Verifiable;

import javax.swing.text.Document;

/**
 * Eingabefeld der Dialoge. Implementiert eine Unterklasse {@link Verifiable},
 * wird ihre Eingabe beim Verlassen des Feldes mit verifyInput() geprüft.
 */
public class InputField extends DirtyTrackingTextField {

	public InputField() {
		this(null);
	}

	public InputField(Document doc) {
		super(doc);
		if (this instanceof Verifiable) {
			setInputVerifier(new FieldVerifier());
		}
	}
}
