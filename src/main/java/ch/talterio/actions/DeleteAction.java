/*
 * Clears the text of the component the event targets, bound to the Delete key without modifiers.
 */
package ch.talterio.actions;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.TextComponentAction;
import ch.talterio.jfw.ui.DirtyTrackingTextField;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Delete action.
 * 
 */
public class DeleteAction extends TextComponentAction {
  private DeleteAction() {
    super(
          "_menuItemLoeschen"); //$NON-NLS-1$

    putValue(SHORT_DESCRIPTION, Messages.getInstance().getString("_menuItemLoeschenToolTip")); //$NON-NLS-1$
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
  }

  public void execute(ActionEvent e) {
    JTextComponent textComponent = getTextComponent(e);
    if (textComponent != null) {
      // setText(null) removes all text from the component.
      textComponent.setText(null);

      // Other component types are cleared, but no dirty flag is set for them.
      if (textComponent instanceof DirtyTrackingTextField) {
        ((DirtyTrackingTextField)textComponent).setDirty(true);
      }

      // Focus is requested for the cleared field; a null target skips all of these steps.
      textComponent.requestFocusInWindow();
    }
  }

}
