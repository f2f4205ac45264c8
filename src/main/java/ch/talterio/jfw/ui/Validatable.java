package ch.talterio.jfw.ui;

/**
 * Feld, dessen Eingabe vor dem Speichern eines Dialogs geprüft wird.
 */
public interface Validatable {

	/** @return true, wenn die Eingabe gültig ist */
	boolean isInputValid();
}
