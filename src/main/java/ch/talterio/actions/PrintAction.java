/*
 * Ctrl+P action that, inside an application wait, asks whether to save before printing and, once
 * pending changes are saved, opens the start form.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.tg.nat.Workflow;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Action for the Print menu item.
 * 
 */
public class PrintAction extends MenuAction {
  private PrintAction() {
    super(
        "_menuItemDrucken", //$NON-NLS-1$
        "_menuItemDruckenToolTip", //$NON-NLS-1$
        new ImageIcon(ResourceManager.getInstance().getImageUrl("printer.png"))); //$NON-NLS-1$
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
  }

  protected void execute(ActionEvent e) {

    AppContext.getInstance().beginWait();
    //Save before open prnting dialog
    if (Workflow.getInstance().confirmSaveForPrint()) {
      // START_FORM_CLASS opens only when both the confirmation and saveIfPending return true;
      // either false skips it, but the wait still ends below.
      if (Workflow.getInstance().saveIfPending()) {
        Workflow.getInstance().openForm(Workflow.START_FORM_CLASS);
      }
    }
    // endWait is not in a finally block, so it runs only when none of the calls above throws.
    AppContext.getInstance().endWait();
  }
}
