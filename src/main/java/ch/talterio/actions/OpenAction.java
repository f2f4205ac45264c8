/*
 * Ctrl+O action that settles unsaved changes, opens a document via
 * Start.openDocumentFromPath(null), then navigates to the same NavTarget TaxReturnAction uses and
 * hides the sidebar.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.navigation.NavTarget;
import ch.talterio.jastine.pub.tg.nat.Workflow;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.actions.ActionFactory;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Action for opening (reading) a file.
 * 
 */
public class OpenAction extends MenuAction {
  private OpenAction() {
    super(
        "_menuItemOeffnen", //$NON-NLS-1$
        "_menuItemOeffnenToolTip", //$NON-NLS-1$
        new ImageIcon(ResourceManager.getInstance().getImageUrl("folder_out.png"))); //$NON-NLS-1$

    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
  }

  protected void execute(ActionEvent e) {
    // The enabled state of the shared SaveAction serves as the unsaved-changes test: when it is
    // disabled, neither the prompt nor the save runs.
    if (ActionFactory.get(SaveAction.class).isEnabled() && !Workflow.getInstance().confirmSave())
      return;
    
    // With saving enabled, opening stops if saveIfPending reports failure, so the current document
    // is not replaced.
    if (ActionFactory.get(SaveAction.class).isEnabled() && !Workflow.getInstance().saveIfPending())
      return;
                
    AppContext.getInstance().beginWait();
    // On a false result only the wait is ended; no navigation or sidebar change happens.
    if (Start.getInstance().openDocumentFromPath(null)) {
      Workflow.getInstance().navigate(new NavTarget(1, "HA", 1));
      Start.getInstance().setSidebarState(false);
    }
    else {
      AppContext.getInstance().endWait();
    }
  }

}
