/*
 * Sets the sidebar from the checked state of the StateMenuItem that fired the event, rather than
 * toggling it.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.ui.StateMenuItem;

import java.awt.event.ActionEvent;

public class CheckStateAction extends MenuAction {
  private CheckStateAction() {
    super(
        "_menuItemPruefen", //$NON-NLS-1$
        "_menuItemPruefenToolTip"); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    // Any other event source throws ClassCastException.
    boolean stateChecked = ((StateMenuItem)e.getSource()).getState();
    Start.getInstance().setSidebarState(stateChecked);
  }

}
