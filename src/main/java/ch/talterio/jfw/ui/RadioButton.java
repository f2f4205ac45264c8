package ch.talterio.jfw.ui;

import ch.talterio.jfw.Messages;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JRadioButton;

/**
 * Radioknopf, dessen Text ein Schlüssel der Texte oder ein fertiger Text ist.
 */
public class RadioButton extends JRadioButton {

	public RadioButton(String keyOrText) {
		super(Messages.getInstance().getText(keyOrText));
	}

	/** Erzeugt den Knopf und fügt ihn der Gruppe hinzu. */
	public RadioButton(String keyOrText, ButtonGroup group) {
		this(keyOrText);
		group.add(this);
	}

	public void select(boolean selected) {
		setSelected(selected);
	}

	/** setSelected(false) hebt die Auswahl auch innerhalb einer Gruppe auf. */
	@Override
	public void setSelected(boolean selected) {
		ButtonGroup group = getModel() instanceof DefaultButtonModel ? ((DefaultButtonModel) getModel()).getGroup() : null;
		if (!selected && group != null && isSelected()) {
			group.clearSelection();
		} else {
			super.setSelected(selected);
		}
	}
}
