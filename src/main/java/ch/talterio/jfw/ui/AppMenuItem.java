/*
 * Menu item taking its text, state and handler from an action.
 */
package ch.talterio.jfw.ui;

import javax.swing.Action;
import javax.swing.JMenuItem;

/** Menüeintrag einer Aktion. */
public class AppMenuItem extends JMenuItem {

	public AppMenuItem(Action action) {
		super(action);
	}
}
