package ch.talterio.jfw.model;

import javax.swing.DefaultComboBoxModel;

/**
 * Modell einer Auswahlliste aus {@link ComboItem}s.
 */
public class ComboItemModel extends DefaultComboBoxModel<Object> {

	public void add(ComboItem item) {
		addElement(item);
	}

	/** Wählt den Eintrag mit dem Wert aus; gibt es keinen, bleibt die Auswahl. */
	public void selectValue(Integer value) {
		for (int i = 0; i < getSize(); i++) {
			ComboItem item = (ComboItem) getElementAt(i);
			if (value != null && item.getValue() == value) {
				setSelectedItem(item);
				return;
			}
		}
	}
}
