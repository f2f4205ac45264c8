/*
 * Menu action that copies the selected text of the text component from the event, with Ctrl+C and
 * a tooltip from the message texts.
 */
package ch.talterio.jastine.edit;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.TextComponentAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/** Kopiert den markierten Text des fokussierten Textfeldes in die Zwischenablage. */
public class CopyAction extends TextComponentAction {

	private CopyAction() {
		super("_menuItemKopieren");
		putValue(SHORT_DESCRIPTION, Messages.getInstance().getText("_menuItemKopierenToolTip"));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
	}

	@Override
	protected void execute(ActionEvent e) {
		JTextComponent text = getTextComponent(e);
		// With no text component, for example when focus is elsewhere, the action does nothing.
		if (text != null) {
			text.copy();
		}
	}
}
