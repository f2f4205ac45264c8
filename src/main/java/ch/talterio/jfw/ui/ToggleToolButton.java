package ch.talterio.jfw.ui;

import javax.swing.Action;
import javax.swing.JToggleButton;

/** Umschaltknopf mit Bild (Werkzeugleiste, Startbildschirm). */
public class ToggleToolButton extends JToggleButton {

	public ToggleToolButton() {
	}

	/** Zeigt nur das Bild der Aktion, ihr Text steht im Tooltip. */
	public ToggleToolButton(Action action) {
		super(action);
		setHideActionText(getIcon() != null);
	}

	public void setChecked(boolean checked) {
		setSelected(checked);
	}
}
