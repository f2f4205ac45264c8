/*
 * Standard action with a label key, tooltip key and left-arrow icon, adding only the Ctrl+Z
 * accelerator; no execute logic of its own is defined here.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.actions.StandardAction;
import ch.talterio.jfw.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class BackAction extends StandardAction {
  private BackAction() {
    super(
        "_menuItemZurueck",
        "_menuItemZurueckToolTip",
        new ImageIcon(ResourceManager.getInstance().getImageUrl("arrow_left_green.png"))); //$NON-NLS-1$
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
  }
}
