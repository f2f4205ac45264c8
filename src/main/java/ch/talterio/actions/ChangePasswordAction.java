/*
 * Menu action that has Start build a change-password dialog and shows it; the action holds no
 * state and does not use the event.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

public class ChangePasswordAction extends MenuAction {
  private ChangePasswordAction() {
    super(
        "_menuItemPasswortAendern", //$NON-NLS-1$
        "_menuItemPasswortAendernToolTip"); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    Start.getInstance().createChangePasswordDialog().showDialog();
  }

}
