/*
 * Shows a modal dialog where the user ticks which output order items to print, laid out as a tree
 * of check boxes built from the order manager's groups. The constructor creates the components,
 * lays them out, wires the listeners and then loads the tree. Loading first sorts the LB items and
 * adds them to the order, then builds one node per item for each group, recursing into child
 * groups, and finally checks everything except CC entries. Each tick is copied onto its OrderItem
 * through addSelection or removeSelection with 2. The OK button is enabled only while some node is
 * checked, and OK returns OK with a flag bit for each ticked PDF option.
 */
package ch.talterio.jastine.pub.tg.nat.dialogs;

import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.OrderGroup;
import ch.talterio.jastine.model.OrderItem;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.config.Settings;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.ui.ActionButton;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.AppScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

public class PrintOrderDialog extends BaseDialog{

	// Fields
	private TextLabel headerLabel;
	private ActionButton okButton;
	private ActionButton selectAllButton;
	private ActionButton selectNoneButton;
	private ActionButton selectCurrentFormButton;
	private CheckBox pdfExportCheckBox;
	private CheckBox saveAsPdfCheckBox;
	
	private DefaultTreeModel treeModel;
	private ch.talterio.jfw.gui.TreeView orderTree = null;
	/**
	 * Holds the BC item's node, which is never added to the tree; checking or unchecking an HA
	 * item also selects or deselects this node's item, so it must be set whenever an HA item
	 * exists.
	 */
	private DefaultMutableTreeNode baseNode = null;
	/**
	 * The WA and WC nodes are remembered so the WC node can be hung under the WA node instead of
	 * under its own parent.
	 */
	private DefaultMutableTreeNode waNode = null;
	private DefaultMutableTreeNode wcNode = null;
	
	/**
	 * These are separate bits ORed onto OK, so both can be set together, for example OK | 0x80 |
	 * 0x100.
	 */
	public static final int PDF_EXPORT_FLAG = 0x80;
	public static final int SAVE_AS_PDF_FLAG = 0x100;
	
	/**
	 * The order matters: createButtons builds orderTree, which layoutComponents needs, and
	 * loadTree comes last because it uses both the tree and okButton.
	 */
	public PrintOrderDialog(Frame parent) {
		super(parent, "_dlgDruckenTitel", true);
		
		createButtons();
		layoutComponents();
		addListeners();
		loadTree();
	}
	
	public int showDialog() {
		// Packing just before showing sizes the dialog to the fully expanded tree.
		pack();
		return super.showDialog();
	}
	
	private void createButtons() {
		okButton = new ActionButton("_buttonOk");
		headerLabel = new TextLabel("_druckenUeberschrift");
		selectAllButton = new ActionButton("_pbAllesAuswaehlen");
		selectNoneButton = new ActionButton("_pbNichtsAuswaehlen");
		selectCurrentFormButton = new ActionButton("_pbAktuellesFormular");
		pdfExportCheckBox = new CheckBox("_cbPdfExport");
		// In application mode 2, PDF export is forced on and the user cannot untick it.
		if(JfwApplication.getMode() == 2) {
			pdfExportCheckBox.setSelected(true);
			pdfExportCheckBox.setEnabled(false);
		}
		saveAsPdfCheckBox = new CheckBox("_dlgDruckCbSaveStEAsPDF");
		// The initial tick comes from the saved user preference.
		saveAsPdfCheckBox.setSelected(UserPreferences.getInstance().getBoolean(Settings.SAVE_AS_PDF));
		createTree();
	}
	
	private void layoutComponents() {
		getButtonPanel().add(okButton);
		setButtonAlignment(FlowLayout.RIGHT);
		
		BasePanel headerPanel = new BasePanel(new BorderLayout());
		headerPanel.add(headerLabel, BorderLayout.CENTER);
		headerPanel.setBorder(new EmptyBorder(10, 6, 10, 6));
		
		BasePanel orderPanel = new BasePanel(new BorderLayout());
		orderPanel.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 20, 0), new BevelBorder(BevelBorder.RAISED)));
		
		orderTree.setBackground(orderPanel.getBackground());
		orderTree.setBorder(new EmptyBorder(6, 0, 6, 0));
		AppScrollPane treeScrollPane = new AppScrollPane(orderTree);
		
		// Reports the padding border as not opaque, so Swing does not expect it to paint its whole
		// area.
		EmptyBorder treeBorder = new EmptyBorder(6, 6, 6, 6) {
			public boolean isBorderOpaque() {
				return false;
			}
		};
		
		treeScrollPane.setBorder(new CompoundBorder(treeBorder, new LineBorder(Color.BLACK)));
		orderPanel.add(treeScrollPane, BorderLayout.CENTER);
		
		BasePanel orderButtonPanel = new BasePanel(new FlowLayout(FlowLayout.CENTER));
		orderButtonPanel.add(selectAllButton);
		orderButtonPanel.add(selectNoneButton);
		orderButtonPanel.add(selectCurrentFormButton);
		orderPanel.add(orderButtonPanel, BorderLayout.SOUTH);
		
		BasePanel centerPanel = new BasePanel(new BorderLayout());
		centerPanel.add(orderPanel, BorderLayout.CENTER);
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		
		// remove original south panel and add shifted to box layout
		BasePanel boxPanel = new BasePanel();
		boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
		boxPanel.add(pdfExportCheckBox);
		boxPanel.add(saveAsPdfCheckBox);
		BasePanel southPanel = getSouthPanel();
		getContentPane().remove(southPanel);
		
		// With one row fixed, GridLayout adds a column per component, so the check boxes and the
		// original button panel sit side by side.
		BasePanel southContainer = new BasePanel(new GridLayout(1, 1));
		southContainer.add(boxPanel);
		southContainer.add(southPanel);
		getContentPane().add(southContainer, BorderLayout.SOUTH);
	}
	
	private void addListeners() {
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		});
		selectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAll();
			}
		});
		selectNoneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deselectAll();
			}
		});
		selectCurrentFormButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectCurrentForm();
			}
		});
		// The AppContext is told once the window has actually closed, whether through OK or
		// Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				super.windowClosed(e);
				AppContext.getInstance().onDialogClosed();
			}
		});
	}
	
	private void createTree() {
		orderTree = new ch.talterio.jfw.gui.TreeView();
		// Returning null icons hides the expand and collapse handles, since every row is kept
		// expanded anyway.
		BasicTreeUI treeUI =  new BasicTreeUI() {
			public Icon getExpandedIcon() { return null; }
			public Icon getCollapsedIcon() { return null; }
		};
		orderTree.setUI(treeUI);
	}
	
	/**
	 * Creates and sets tree model for the order tree component and then
	 * selects all entries.
	 */
	public void loadTree() {
		// These default renderer and editor are replaced by NodeRenderer and NodeEditor once the
		// new model is in place.
		DefaultTreeCellRenderer defaultCellRenderer = new DefaultTreeCellRenderer();
		orderTree.setCellRenderer(defaultCellRenderer);
		orderTree.setCellEditor(new DefaultTreeCellEditor(orderTree, defaultCellRenderer));
		
		// The root carries a null user object, and every recursive walk in this class relies on
		// that to skip it.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(null, true);
		// LB items are sorted and added to the order before the groups are read.
		loadOrderItems();
		Iterator it = AppContext.getInstance().getOrderManager().getChildGroups(null, "DruckfolgeDialog");
		while(it.hasNext()) {
			addOrderNodes(rootNode, (OrderGroup)it.next(), null);
		}
		
		updateOkButton();
		
		// With asksAllowsChildren true, leaf status comes from allowsChildren, and every node here
		// is created allowing children.
		treeModel = new DefaultTreeModel(rootNode, true);
		orderTree.setModel(treeModel);
		orderTree.setRootVisible(false);
		orderTree.setShowsRootHandles(false);
		
		orderTree.setCellRenderer(new NodeRenderer());
		orderTree.setCellEditor(new NodeEditor());
		// The tree must be editable so that clicks reach the check box returned by NodeEditor.
		orderTree.setEditable(true);
		
		// getRowCount grows as rows expand, so the loop also reaches newly revealed children and
		// every level ends up open.
		for(int i = 0; i < orderTree.getRowCount(); i++) {
			orderTree.expandRow(i);
		}
		pack();
		
		// Passing false to selectAll leaves CC entries unchecked.
		selectAll();
		updateOkButton();
	}
	
	/**
	 * Adds one node per output item of the group, then recurses into child groups, passing that
	 * item as filterItem.
	 */
	private void addOrderNodes(DefaultMutableTreeNode parentNode, OrderGroup olg, OrderItem filterItem) {
		Iterator it = AppContext.getInstance().getOrderManager().getItems(olg, DeclarationEntry.FLAG_OUTPUT);
		
		while(it.hasNext()) {
			OrderItem item = (OrderItem)it.next();
			
			// An item that has a parent item is kept only under that parent; with a null
			// filterItem, as at the top level, every item that has a parent is skipped.
			if(item.getParentItem() != null && item.getParentItem() != filterItem) {
				continue;
			}
		
			// Each item starts selected, matching the check box, which is created ticked.
			onItemSelected(item);
			OrderItemCheckBox box = new OrderItemCheckBox(item);
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(box, true);
			
			box.setTreeNode(childNode);
			// A user click sets the whole subtree with CC included, so CC children follow their
			// ticked parent.
			box.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					OrderItemCheckBox checkBox = (OrderItemCheckBox)e.getSource();
					DefaultMutableTreeNode branchNode = checkBox.getTreeNode();
					PrintOrderDialog.this.setSubtreeSelected(branchNode, checkBox.isSelected(), true);
					orderTree.repaint();
				}
			});
	
			//CC-Einträge werden anfangs nicht ausgewählt.
			if(olg.getCode().equals("CC")) {
				onItemDeselected(item);
				box.setSelected(false);
			}
			
			//Falls BC -> baseNode
			//Falls WA -> waNode
			//Falls WC -> wcNode
			//Sonst -> parentNode
			if(olg.getCode().compareTo("BC") == 0){
				baseNode  = childNode;
			}else if(olg.getCode().compareTo("WC") == 0){
				wcNode = childNode;
			}else{
				parentNode.add(childNode);
			}
			if(olg.getCode().compareTo("WA") == 0){
				waNode = childNode;
			}
			
			// Items of child groups are attached under this item's node.
			Iterator it2 = AppContext.getInstance().getOrderManager().getChildGroups(olg, "DruckfolgeDialog");
			while(it2.hasNext()) {
				addOrderNodes(childNode, (OrderGroup)it2.next(), item);
			}
		}
		//Nur wenn beide Nodes existieren, "wc" an "wa" anhängen.
		if((waNode != null) && (wcNode != null)){
			waNode.add(wcNode);
		}
	}
	
	/**
	 * Selects only the node of the currently open form.
	 */
	private void selectCurrentForm() {
		// Everything is cleared first, so only the current form's subtree stays checked.
		deselectAll();
		OrderItem currentItem = AppContext.getInstance().getCurrentItem();
		selectNodeFor((DefaultMutableTreeNode)orderTree.getModel().getRoot(), currentItem);
	}
	
	private void selectNodeFor(DefaultMutableTreeNode currentNode, OrderItem item) {
		// Matches by object identity. The search does not descend below a match but keeps checking
		// the match's siblings.
		if(currentNode.getUserObject() != null && ((OrderItemCheckBox)currentNode.getUserObject()).getOrderItem() == item) {
			setSubtreeSelected(currentNode, true, true);
			onItemSelected(item);
			return;
		}
		
		for(int i = 0; i < currentNode.getChildCount(); i++) {
			selectNodeFor((DefaultMutableTreeNode)currentNode.getChildAt(i), item);
		}
	}
	
	private void selectAll() {
		// Pass false here, so CC items are ticked and at once unticked again.
		setSubtreeSelected((DefaultMutableTreeNode)orderTree.getModel().getRoot(), true, false);
		orderTree.repaint();
	}
	
	private void deselectAll() {
		setSubtreeSelected((DefaultMutableTreeNode)orderTree.getModel().getRoot(), false, false);
		updateOkButton();
		orderTree.repaint();
	}
	
	/**
	 * Ticks or unticks the node and all of its descendants, updating each item's selection. HA
	 * items drag the hidden BC item along with them. CC items stay ticked only when
	 * includeTaxCalculation is true.
	 */
	private void setSubtreeSelected(DefaultMutableTreeNode currentNode, boolean isSelected, boolean includeTaxCalculation) {

		if(currentNode.getUserObject() != null) {
			((OrderItemCheckBox)currentNode.getUserObject()).setSelected(isSelected);
			OrderItem item = ((OrderItemCheckBox)currentNode.getUserObject()).getOrderItem();
			if(isSelected) {
				onItemSelected(item);
				if(item.getGroup().getCode().compareTo("HA") == 0) {
					onItemSelected(((OrderItemCheckBox)baseNode.getUserObject()).getOrderItem());
				} else if ((item.getGroup().getCode().compareTo("CC") == 0) && !includeTaxCalculation) {
					((OrderItemCheckBox)currentNode.getUserObject()).setSelected(false);
					onItemDeselected(((OrderItemCheckBox)currentNode.getUserObject()).getOrderItem());
				}
			} else {
				onItemDeselected(item);
				if(item.getGroup().getCode().compareTo("HA") == 0) {
					onItemDeselected(((OrderItemCheckBox)baseNode.getUserObject()).getOrderItem());
				}
			}
		}
		
		for(int i = 0; i < currentNode.getChildCount(); i++) {
			setSubtreeSelected((DefaultMutableTreeNode)currentNode.getChildAt(i), isSelected, includeTaxCalculation);
		}
	}
	
	private void onItemSelected(OrderItem item) {
		// The OK button is refreshed only when addSelection returns true.
		if(item.addSelection(2)) {
			updateOkButton();
		}
	}
	
	private void onItemDeselected(OrderItem item) {
		if(item.removeSelection(2)) {
			updateOkButton();
		}
	}
	
	private void updateOkButton() {
		if(hasSelection((DefaultMutableTreeNode)orderTree.getModel().getRoot())) {
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
	}
	
	/**
	 * The root's null user object makes isSelected throw a NullPointerException. The catch returns
	 * false, but the finally block still scans the children, and its return true overrides that
	 * false when any descendant is ticked.
	 */
	private boolean hasSelection(DefaultMutableTreeNode currentNode) {
		boolean hasSelection = false;
		try {
			hasSelection = ((OrderItemCheckBox)currentNode.getUserObject()).isSelected();
			if(hasSelection) {
				return true;
			}
		} catch(NullPointerException e) {
			// root node has no user object
			return false;
		} catch(ClassCastException e) {
			return false;
		} finally {
			if(hasSelection == false && currentNode.getChildCount() > 0) {
				// Reached only for an unticked node with children; the first ticked descendant
				// ends the search.
				for(int i = 0; i <= currentNode.getChildCount() - 1; i++) {
					if(hasSelection((DefaultMutableTreeNode)currentNode.getChildAt(i))) {
						return true;
					}
				}
			}
		}
		// Reached only when the node is unticked and no descendant is ticked.
		return hasSelection;
	}
	
	//
	// BaseDialog-Overrides
	//
	
	public boolean onCancel() {
		// Returning true lets the dialog close on cancel without further checks.
		return true;
	}
	
	public void onOk() {
		// For example, with both boxes ticked the result is OK | 0x180.
		int retVal = OK;
		if(pdfExportCheckBox.isSelected()) {
			retVal |= PDF_EXPORT_FLAG;
		}
		if(saveAsPdfCheckBox.isSelected()) {
			retVal |= SAVE_AS_PDF_FLAG;
		}
		setReturnValue(retVal);
		close();
	}
	
	private void loadOrderItems() {
		// Takes every item of the LB group and adds them to the order in key-number order.
		OrderGroup lB = AppContext.getInstance().getOrderManager().findGroup("LB");
		
		addSortedItems(AppContext.getInstance().getOrderManager().getAllItems(lB));
	}
	
	private void addSortedItems(java.util.Iterator iter) {
		// The comparator returns 0 only for non-Double keys, so two items with the same number are
		// both kept, the later one sorting before the earlier.
		java.util.SortedMap columnMap = new java.util.TreeMap(new java.util.Comparator() {
			public int compare(Object left, Object right)
			{
				if ((left instanceof Double) && (right instanceof Double) ) {
					if (((Double)left).intValue() > ((Double)right).intValue())
						return 1;
					else
						return -1 ;
				} else {
					return 0;
				}
			}
		});
		int vglNumber;
		while(iter.hasNext()) {
			OrderItem ol = (OrderItem) iter.next();
			// The number is the second key part, stripped and with underscores removed; a part
			// such as "0_12" becomes 12. A part that is not numeric throws NumberFormatException.
			vglNumber = Integer.parseInt(ch.talterio.jfw.tools.SystemTools.strip(ch.talterio.jfw.tools.SystemTools.getPart(ol.getKey(), 2)).replaceAll("_", ""));
			columnMap.put( new Double(vglNumber), ol);						
		}
		// Values come out in ascending number order and are added to the order in that sequence.
		for (java.util.Iterator itLeft = columnMap.values().iterator(); itLeft.hasNext();) {
			AppContext.getInstance().getOrderManager().addToOrder((OrderItem) itLeft.next());
		}
	}
	
	/**
	 * Paints each row with the node's own check box; the root is hidden, so its null user object
	 * is never rendered.
	 */
	private class NodeRenderer implements TreeCellRenderer {
		
		public java.awt.Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return (java.awt.Component)((DefaultMutableTreeNode)value).getUserObject();
		}
	}

	/**
	 * Returns the same check box as the editor so that a click toggles it directly. Editing never
	 * stops and yields no value, so nothing is written back to the model.
	 */
	private class NodeEditor implements TreeCellEditor {
		
		public java.awt.Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
			return (java.awt.Component)((DefaultMutableTreeNode)value).getUserObject();
		}
		
		public void cancelCellEditing() {}
		
		public boolean stopCellEditing() { return false; }
		
		public Object getCellEditorValue() { return null; }
		
		public boolean isCellEditable(java.util.EventObject e) { return true; }
		
		public boolean shouldSelectCell(java.util.EventObject e) { return true; }
		
		public void addCellEditorListener(javax.swing.event.CellEditorListener l) {}
		
		public void removeCellEditorListener(javax.swing.event.CellEditorListener l) {}
	}
	
	/**
	 * Links an order item to its tree node, which the click listener needs to find the subtree to
	 * update.
	 */
	private class OrderItemCheckBox extends CheckBox {
		
		private OrderItem orderItem;
		private DefaultMutableTreeNode treeNode;
		
		/**
		 * Starts ticked, in line with onItemSelected being called for each new item.
		 */
		public OrderItemCheckBox(OrderItem orderItem) {
			setDisplayText(orderItem.getCaption());
			setSelected(true);
			this.orderItem = orderItem;
		}
		
		public OrderItem getOrderItem() {
			return orderItem;
		}
		
		/**
		 * Must be called before the box can be clicked, because the listener reads the node
		 * through getTreeNode.
		 */
		public void setTreeNode(DefaultMutableTreeNode treeNode) {
			this.treeNode = treeNode;
		}
		
		public DefaultMutableTreeNode getTreeNode() {
			return treeNode;
		}
	}
}
