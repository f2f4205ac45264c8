package ch.talterio.jfw.ui;

import ch.talterio.jfw.Messages;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Knopf mit dem Text eines Schlüssels (oder einem Text) oder mit einer Aktion.
 */
public class ActionButton extends JButton {

	/** OK-Knopf. */
	public ActionButton() {
		this("_buttonOk");
	}

	/** @param keyOrText Schlüssel des Textes oder der Text selbst */
	public ActionButton(String keyOrText) {
		super(Messages.getInstance().getText(keyOrText));
	}

	/** Knopf, dessen Text, Zustand und Handlung von der Aktion kommen. */
	public ActionButton(Action action) {
		super(action);
	}
}
