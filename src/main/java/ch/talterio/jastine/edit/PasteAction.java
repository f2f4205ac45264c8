/*
 * Menu action that pastes clipboard text into the text component from the event, with Ctrl+V and a
 * tooltip from the message texts.
 */
package ch.talterio.jastine.edit;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.TextComponentAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/** Fügt den Text der Zwischenablage ins fokussierte Textfeld ein. */
public class PasteAction extends TextComponentAction {

	private PasteAction() {
		super("_menuItemEinfuegen");
		putValue(SHORT_DESCRIPTION, Messages.getInstance().getText("_menuItemEinfuegenToolTip"));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
	}

	@Override
	protected void execute(ActionEvent e) {
		JTextComponent text = getTextComponent(e);
		// With no text component, for example when focus is elsewhere, the action does nothing.
		if (text != null) {
			text.paste();
		}
	}
}
