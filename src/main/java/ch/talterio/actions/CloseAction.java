/*
 * Ctrl+F4 menu action that closes the current form by opening the placeholder form once any
 * pending save is settled.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.tg.nat.Workflow;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class CloseAction extends MenuAction {
  private CloseAction() {
    super(
        "_menuItemSchliessen",
        "_menuItemSchliessenToolTip");

    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.CTRL_MASK));
  }

  protected void execute(ActionEvent e) {
    // Stops if the user declines the save prompt; the placeholder opens only when saveIfPending
    // also reports success.
    if (!Workflow.getInstance().confirmSave())
      return;
    
    if (Workflow.getInstance().saveIfPending()) {
      Workflow.getInstance().openForm(Workflow.PLACEHOLDER_CLASS);
    }
  }

}
