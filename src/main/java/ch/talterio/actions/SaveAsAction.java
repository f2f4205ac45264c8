/*
 * Saves the current document via Start.saveDocumentAs while the main frame is busy; unlike
 * SaveAction it sets no application wait state.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.event.ActionEvent;

public class SaveAsAction extends MenuAction {
  private SaveAsAction() {
    super(
        "_menuItemSpeichernUnter", //$NON-NLS-1$
        "_menuItemSpeichernUnterToolTip"); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    SystemTools.setBusy(Start.getInstance().getMainFrame(), true);
     // finally clears the busy state even when saving throws.
     try {
      Start.getInstance().saveDocumentAs(
        Start.getInstance().getCurrentDocument()
      );
    } finally {
      SystemTools.setBusy(Start.getInstance().getMainFrame(), false);      
    }

  }

}
