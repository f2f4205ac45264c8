/*
 * Ctrl+L menu action that hands form deletion entirely to Start.deleteForm; no check or prompt is
 * done in this class.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class DeleteFormAction extends MenuAction {
  private DeleteFormAction() {
    super(
        "_menuItemFormularLoeschen", //$NON-NLS-1$
        "_menuItemFormularLoeschenToolTip"); //$NON-NLS-1$

    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));
  }

  protected void execute(ActionEvent e) {
    Start.getInstance().deleteForm();
  }

}
