package ch.talterio.jfw.ui;

import javax.swing.Action;

/** Menüeintrag mit Häkchen; die Aktion liest den Zustand über {@link StateMenuItem#getState()}. */
public class CheckMenuItem extends StateMenuItem {

	/**
	 * Passes the action on to StateMenuItem and adds nothing else.
	 */
	public CheckMenuItem(Action action) {
		super(action);
	}
}
