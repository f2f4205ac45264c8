/*
 * Ctrl+S action that saves Start's current document through Start.saveDocument, with the main
 * frame busy and the application in its wait state meanwhile; OpenAction reads this action's
 * enabled state to decide whether to prompt for saving.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class SaveAction extends MenuAction {
  private SaveAction() {
    super(
        "_menuItemSpeichern", //$NON-NLS-1$
        "_menuItemSpeichernToolTip", //$NON-NLS-1$
        new ImageIcon(ResourceManager.getInstance().getImageUrl("disk_blue.png"))); //$NON-NLS-1$
    
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
  }

  protected void execute(ActionEvent e) {
    SystemTools.setBusy(Start.getInstance().getMainFrame(), true);
    AppContext.getInstance().beginWait();
    
    // If saving throws, the finally block still ends the wait and clears the busy state before the
    // exception propagates.
    try {
        Start.getInstance().saveDocument(Start.getInstance().getCurrentDocument());      
    } finally {
      // Cleanup runs in reverse order of setup.
      AppContext.getInstance().endWait();
      SystemTools.setBusy(Start.getInstance().getMainFrame(), false);
    }
  }

}
