package ch.talterio.jfw.ui;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/** Menüeintrag einer Aktion mit einem Ein/Aus-Zustand ({@link #getState()}). */
public class StateMenuItem extends JCheckBoxMenuItem {

	public StateMenuItem(Action action) {
		super(action);
	}
}
