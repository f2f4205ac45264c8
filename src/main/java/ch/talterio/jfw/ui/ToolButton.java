package ch.talterio.jfw.ui;

import javax.swing.Action;
import javax.swing.JButton;

/** Knopf der Werkzeugleiste: zeigt nur das Bild der Aktion, ihr Text steht im Tooltip. */
public class ToolButton extends JButton {

	public ToolButton(Action action) {
		super(action);
		setHideActionText(getIcon() != null);
	}
}
