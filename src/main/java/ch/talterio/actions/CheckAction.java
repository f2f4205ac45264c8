/*
 * Menu action with a document icon that toggles the sidebar: it reads whether the main frame's
 * sidebar is visible and passes the opposite to Start.setSidebarState.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class CheckAction extends MenuAction {
  private CheckAction() {
    super(
        "_menuItemPruefen", //$NON-NLS-1$
        "_menuItemPruefenToolTip", //$NON-NLS-1$
        new ImageIcon(ResourceManager.getInstance().getImageUrl("document_ok.png"))); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    Start.getInstance().setSidebarState(!Start.getInstance().getMainFrame().isSidebarVisible());
  }

}
