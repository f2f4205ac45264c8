package ch.talterio.jfw.action;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

/**
 * Menüaktion auf dem Textfeld, von dem das Ereignis kommt oder das den Fokus hat.
 */
public class TextComponentAction extends MenuAction {

	public TextComponentAction(String key) {
		super(key);
	}

	/** Das Textfeld des Ereignisses, sonst das fokussierte Textfeld, sonst null. */
	protected JTextComponent getTextComponent(ActionEvent e) {
		if (e != null && e.getSource() instanceof JTextComponent) {
			return (JTextComponent) e.getSource();
		}
		Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		return focus instanceof JTextComponent ? (JTextComponent) focus : null;
	}
}
