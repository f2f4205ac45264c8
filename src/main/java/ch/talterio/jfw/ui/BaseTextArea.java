package ch.talterio.jfw.ui;

import javax.swing.JTextArea;

/**
 * Mehrzeiliger Textbereich der Anwendung.
 */
public class BaseTextArea extends JTextArea {

	/**
	 * Both constructors only pass on to JTextArea.
	 */
	public BaseTextArea() {
		super();
	}

	/** @param text der anzuzeigende Text */
	public BaseTextArea(String text) {
		super(text);
	}
}
