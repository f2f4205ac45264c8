package ch.talterio.jfw.gui;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Liste, aus der ein Eintrag gewählt wird (z.B. die zuletzt geöffneten Dateien des Startbildschirms).
 */
public class PickList extends JList<Object> {

	public PickList() {
		super();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
