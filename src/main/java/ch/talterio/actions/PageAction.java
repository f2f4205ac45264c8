/*
 * Menu action for one numbered page. Its label, tooltip and icon resource names are built from the
 * page number string, and Ctrl plus the key for that number navigates to that page of the current
 * form.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.navigation.NavTarget;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jastine.pub.tg.nat.Workflow;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Action to switch to a specific page
 */
public class PageAction extends MenuAction {

	/** integer (1,2,...) value of page */
	private int pageNumber;

	/**
	 * Constructor
	 * @param number page number as string
	 */
	private PageAction(final String number) {
		// Example: number "2" gives the keys _menuItemSeite2 and _menuItemSeite2ToolTip and the
		// icon page2.png.
		super("_menuItemSeite" + number,
				"_menuItemSeite" + number + "ToolTip",
				new ImageIcon(ResourceManager
						.getInstance().getResource("page" + number + ".png")));
		// A non-numeric string makes parseInt throw NumberFormatException, so construction fails.
		this.pageNumber = Integer.parseInt(number);

		this.putValue(
				ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(
						SystemTools
								.keyCodeFor(pageNumber),
						InputEvent.CTRL_MASK));

	}

	/**
	 * Navigates to the page of the current form.
	 */
	protected void performAction(final ActionEvent e) {
		// Without a current entry there is no form to navigate within, so the action does nothing.
		if (AppContext.getInstance().getCurrentEntry() == null) {
			return;
		}
		SystemTools.setBusy(
				Start.getInstance().getMainFrame(), true);
		final NavTarget t = new NavTarget(
				1,
				AppContext.getInstance()
						.getCurrentEntry().getFormType()
						.getCode(),
				pageNumber);
		Workflow.getInstance().navigate(t);
		SystemTools.setBusy(
				Start.getInstance().getMainFrame(), false);
	}

}
