package ch.talterio.jfw.gui;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Baumansicht, die leer beginnt (ohne die Beispieldaten von JTree, mit einer leeren Wurzel, die
 * schon vor dem Setzen des Modells abgefragt werden darf); das Modell wird später gesetzt.
 */
public class TreeView extends JTree {

	public TreeView() {
		super(new DefaultTreeModel(new DefaultMutableTreeNode()));
	}
}
