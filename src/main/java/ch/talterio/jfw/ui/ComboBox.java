package ch.talterio.jfw.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Auswahlliste über ein beliebiges Modell (z.B. ComboItemModel).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ComboBox extends JComboBox {

	public ComboBox() {
		super();
	}

	public ComboBox(ComboBoxModel model) {
		super(model);
	}
}
