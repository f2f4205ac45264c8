package ch.talterio.jfw.ui;

import ch.talterio.jfw.Messages;

import javax.swing.JMenu;

/** Menü, dessen Titel ein Textschlüssel (oder ein fertiger Text) ist. */
public class AppMenu extends JMenu {

	public AppMenu(String key) {
		super(Messages.getInstance().getText(key));
	}
}
