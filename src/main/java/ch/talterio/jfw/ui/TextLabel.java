package ch.talterio.jfw.ui;

import ch.talterio.jfw.Messages;

import javax.swing.JLabel;

/**
 * Label, dessen Text ein Schlüssel der Texte ist (übersetzt angezeigt) oder ein Text,
 * der unverändert angezeigt wird.
 */
public class TextLabel extends JLabel {

	public TextLabel() {
		super();
	}

	/** @param keyOrText Schlüssel oder Text (setText übersetzt) */
	public TextLabel(String keyOrText) {
		super(keyOrText);
	}

	/** Zeigt den Text des Schlüssels, einen anderen Text unverändert. */
	@Override
	public void setText(String keyOrText) {
		super.setText(Messages.getInstance().getText(keyOrText));
	}

	/** Zeigt den Text ohne Übersetzung. */
	public void setPlainText(String text) {
		super.setText(text);
	}

	/** Zeigt einen bereits übersetzten Text unverändert. */
	public void setTranslatedText(String text) {
		setPlainText(text);
	}
}
