/*
 * Menu action that has Start create the options dialog, passing null, and shows it; the event is
 * not used.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

public class OptionsAction extends MenuAction {
  private OptionsAction() {
    super(
        "_menuItemOptionen", //$NON-NLS-1$
        "_menuItemOptionenToolTip"); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    Start.getInstance().createOptionsDialog(null).showDialog();
  }

}
