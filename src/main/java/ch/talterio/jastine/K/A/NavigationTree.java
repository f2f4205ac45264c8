/*
 * Keeps one shared tree in step with the data model that AppContext currently holds. refresh
 * collects the sequence's entries, rebuilding the tree only when that list differs, and selects
 * the node of the entry being shown. It re-registers as model listener whenever the model changes
 * and runs again on every model change and on every shown page. A click becomes a NavTarget for
 * Workflow; the updating flag stops selections made by refresh from triggering navigation. No
 * entries appear until setContent names a sequence.
 */
package ch.talterio.jastine.K.A;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.PageListener;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.FormType;
import ch.talterio.jastine.navigation.NavTarget;
import ch.talterio.jastine.pub.tg.nat.Workflow;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jfw.ui.ModelListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Navigationsbaum links im Hauptfenster: ein Knoten je Formular der Navigationssequenz,
 * darunter die aktiven Zeilenformulare (LB je Liegenschaft, KD/KB/KC je Kind).
 * Ein Klick öffnet das Formular; das angezeigte Formular ist ausgewählt.
 */
public class NavigationTree extends JTree implements TreeSelectionListener, ModelListener {

	private static NavigationTree instance;

	/** Name der Reihenfolge im Schema (z.B. "Navigationssequenz") */
	private String sequence;
	/** beobachtetes Datenmodell */
	private DataModel model;
	/** die zuletzt gezeigten Einträge */
	private List<DeclarationEntry> entries = new ArrayList<>();
	/** true, solange der Baum die Auswahl selbst setzt */
	private boolean updating;

	public static synchronized NavigationTree getInstance() {
		if (instance == null) {
			instance = new NavigationTree();
		}
		return instance;
	}

	private NavigationTree() {
		super(new DefaultTreeModel(new DefaultMutableTreeNode()));
		setRootVisible(false);
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		addTreeSelectionListener(this);
		// das angezeigte Formular auch nach Menü, Weiter/Zurück und Verlauf auswählen
		AppContext.getInstance().addPageListener(new PageListener() {
			public void beginNavigation(String pageId) {
			}

			public void hidePage(FormPage page) {
			}

			public void showPage(FormPage page) {
				refresh();
			}
		});
	}

	/** @param sequence Name der Reihenfolge der Formulare im Schema */
	public void setContent(String sequence) {
		this.sequence = sequence;
		entries = new ArrayList<>();
		refresh();
	}

	/** Baut den Baum zum aktuellen Modell neu auf (wenn sich die Formulare geändert haben) und wählt das angezeigte Formular. */
	public void refresh() {
		AppContext context = AppContext.getInstance();
		DataModel current = context.getDataModel();
		// Moves the listener from the old model to the new one, so events from a replaced model no
		// longer reach this tree.
		if (current != model) {
			if (model != null) {
				model.removeListener(this);
			}
			model = current;
			if (model != null) {
				model.addListener(this);
			}
		}
		List<DeclarationEntry> list = new ArrayList<>();
		if (model != null && sequence != null) {
			for (Iterator<DeclarationEntry> i = model.getStructure().getEntries(sequence); i.hasNext();) {
				DeclarationEntry entry = i.next();
				// Form entries are always listed, but row entries only while active.
				if (entry.getRow() == null || entry.isActive()) {
					list.add(entry);
				}
			}
		}
		updating = true;
		try {
			// Rebuilding only on a changed list keeps the user's expand state and scroll position
			// when nothing was added or removed.
			if (!list.equals(entries)) {
				entries = list;
				setModel(new DefaultTreeModel(buildNodes(list)));
				// getRowCount is read on each pass, so rows revealed by an expansion are expanded
				// as well.
				for (int row = 0; row < getRowCount(); row++) {
					expandRow(row);
				}
			}
			// Runs inside updating so that the selection set here does not reach valueChanged as a
			// click.
			select(model == null ? null : context.getCurrentEntry());
		} finally {
			updating = false;
		}
	}

	/** Formulare als Knoten, Zeilenformulare unter einem Knoten ihres Formulars. */
	private DefaultMutableTreeNode buildNodes(List<DeclarationEntry> list) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		DefaultMutableTreeNode typeNode = null;
		for (DeclarationEntry entry : list) {
			if (entry.getRow() == null) {
				root.add(new DefaultMutableTreeNode(entry));
				typeNode = null;
			} else {
				// Only consecutive rows of the same form type share a group node. For example,
				// rows KD, KD, KB, KD give the groups KD(2), KB(1), KD(1).
				if (typeNode == null || typeNode.getUserObject() != entry.getFormType()) {
					typeNode = new DefaultMutableTreeNode(entry.getFormType());
					root.add(typeNode);
				}
				typeNode.add(new DefaultMutableTreeNode(entry));
			}
		}
		return root;
	}

	private void select(DeclarationEntry shown) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			// Entries are matched by name, and the first node in depth-first order wins.
			if (shown != null && node.getUserObject() instanceof DeclarationEntry
					&& ((DeclarationEntry) node.getUserObject()).getName().equals(shown.getName())) {
				TreePath path = new TreePath(node.getPath());
				setSelectionPath(path);
				scrollPathToVisible(path);
				return;
			}
		}
		// Nothing matched (or nothing is shown), so any earlier selection is cleared.
		clearSelection();
	}

	@Override
	public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		Object object = ((DefaultMutableTreeNode) value).getUserObject();
		if (object instanceof DeclarationEntry) {
			return ((DeclarationEntry) object).getTitle();
		}
		if (object instanceof FormType) {
			return ((FormType) object).getTitle();
		}
		return "";
	}

	/** Klick auf ein Formular: dorthin navigieren (Seite 1 bzw. Zeilenformular der Zeile). */
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = e.getNewLeadSelectionPath();
		// A null path means the selection was cleared.
		if (updating || path == null) {
			return;
		}
		Object object = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (object instanceof DeclarationEntry) {
			DeclarationEntry entry = (DeclarationEntry) object;
			String code = entry.getFormType().getCode();
			// A whole form opens at page 1 with first argument 1; a row form uses 3 and the index
			// of its row.
			final NavTarget target = entry.getRow() == null ? new NavTarget(1, code, 1)
					: new NavTarget(3, code, entry.getRow().getIndex());
			// Navigation is deferred until this selection event has finished; the page it shows
			// then calls refresh again.
			SwingUtilities.invokeLater(() -> Workflow.getInstance().navigate(target));
		}
	}

	@Override
	public void modelChanged() {
		refresh();
	}

	@Override
	public void modelCleared() {
		refresh();
	}
}
