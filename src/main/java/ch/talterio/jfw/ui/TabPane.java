package ch.talterio.jfw.ui;

import ch.talterio.jfw.Messages;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Register, deren Titel als Schlüssel der Texte übergeben werden.
 */
public class TabPane extends JTabbedPane {

	public TabPane() {
		super();
	}

	/** Fügt ein Register hinzu; der Titel ist ein Schlüssel (oder ein Text). */
	@Override
	public void addTab(String titleKey, Component component) {
		super.addTab(Messages.getInstance().getText(titleKey), component);
	}
}
