/*
 * Alt+Left menu action that steps one entry back in the shared History singleton.
 */
package ch.talterio.actions;

import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.history.History;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class HistoryBackAction extends MenuAction {
  private HistoryBackAction() {
    super(
      "menuItemHistoryBack",
      "menuItemHistoryBackToolTip",
      new ImageIcon(ResourceManager.getInstance().getImageUrl("nav_left_blue.png"))); //$NON-NLS-1$

      putValue(ACCELERATOR_KEY,
          KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, ActionEvent.ALT_MASK));
  }

  protected void execute(ActionEvent e) {
    // canGoBack guards goBack, so at the first history entry the action does nothing instead of
    // calling goBack.
    if (History.getInstance().canGoBack()) {
      History.getInstance().goBack();
    }
  }

}
