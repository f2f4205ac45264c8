package ch.talterio.jfw.gui;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * Baumansicht, die leer beginnt (ohne die Beispieldaten von JTree); das Modell wird später gesetzt.
 */
public class TreeView extends JTree {

	public TreeView() {
		super(new DefaultTreeModel(null));
	}
}
