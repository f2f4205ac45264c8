package ch.talterio.jfw.ui;

import ch.talterio.jfw.model.ComboItem;

import javax.swing.ComboBoxModel;

/**
 * Auswahlliste über eine Codeliste: die Einträge sind ComboItems, deren Wert der Code ist.
 */
@SuppressWarnings("rawtypes")
public class CodeComboBox extends ComboBox {

	public CodeComboBox(ComboBoxModel model) {
		super(model);
	}

	/** @return Code des gewählten Eintrags, -1 wenn keiner gewählt ist */
	public int getSelectedCode() {
		Object item = getSelectedItem();
		return item instanceof ComboItem ? ((ComboItem) item).getValue() : -1;
	}

	/** Wählt den Eintrag mit dem Code; gibt es keinen, ist nichts gewählt. */
	public void setSelectedCode(int code) {
		ComboBoxModel model = getModel();
		for (int i = 0; i < model.getSize(); i++) {
			Object item = model.getElementAt(i);
			if (item instanceof ComboItem && ((ComboItem) item).getValue() == code) {
				setSelectedIndex(i);
				return;
			}
		}
		setSelectedIndex(-1);
	}
}
