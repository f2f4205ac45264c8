package ch.talterio.jfw.ui;

import ch.talterio.jfw.Messages;

import javax.swing.JFrame;

/**
 * Hauptfenster der Anwendung.
 */
public class AppFrame extends JFrame {

	public AppFrame() {
		super();
	}

	/** @param title Schlüssel des Titels oder der Titel selbst */
	public AppFrame(String title) {
		super(Messages.getInstance().getText(title));
	}
}
