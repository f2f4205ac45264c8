/*
 * Menu action that opens the about dialog, parented to the main frame of the start singleton.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.tg.nat.dialogs.AboutDialog;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

/**
 * InfoAction
 */
public class InfoAction extends MenuAction {
	
	/**
	 * Constructor
	 */
	private InfoAction() {
		super("_menuItemInfo", "_menuItemInfoToolTip");
	}

	/**
	 * Shows the info dialog.
	 */
	protected void performAction(final ActionEvent e) {
		// A new dialog instance is created on each invocation.
		new AboutDialog(
				Start.getInstance().getMainFrame()).showDialog();
	}

}
