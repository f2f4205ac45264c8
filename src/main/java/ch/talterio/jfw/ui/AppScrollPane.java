package ch.talterio.jfw.ui;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scrollbereich der Anwendung.
 */
public class AppScrollPane extends JScrollPane {

	public AppScrollPane() {
		super();
	}

	/** @param view die anzuzeigende Komponente */
	public AppScrollPane(Component view) {
		super(view);
	}
}
