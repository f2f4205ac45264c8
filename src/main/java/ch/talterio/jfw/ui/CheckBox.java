package ch.talterio.jfw.ui;

import ch.talterio.jfw.Messages;

import javax.swing.JCheckBox;

/**
 * Checkbox, deren Text ein Schlüssel der Texte oder ein fertiger Text ist.
 */
public class CheckBox extends JCheckBox {

	public CheckBox() {
		super();
	}

	public CheckBox(String keyOrText) {
		super(Messages.getInstance().getText(keyOrText));
	}

	/** Setzt den Text (Schlüssel werden übersetzt). */
	public void setDisplayText(String keyOrText) {
		setText(Messages.getInstance().getText(keyOrText));
	}
}
