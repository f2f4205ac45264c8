/*
 * Builds the application frame. A layered pane stacks three things: a split-pane workspace, a
 * gradient background, and a StartPanel that stays centered and can be raised above the workspace
 * or dropped below it. The workspace has the navigation tree on the left, and on the right a
 * vertical split of a document scroll pane over a bottom area that holds the document view. The
 * bottom area appears or disappears when its viewport gains or loses a component. Its height is
 * kept in bottomHeight and applied again on every frame resize. Nothing is built in the
 * constructor, so initialize must run before setDetailOnTop is used, since that method needs
 * layeredPane.
 */
package ch.talterio.jastine.pub.tg.nat;

import ch.talterio.jastine.K.BaseFrame;
import ch.talterio.jastine.K.MainLayout;
import ch.talterio.jastine.K.A.NavigationTree;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.AppScrollPane;
import ch.talterio.jfw.ui.AppSplitPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;

/*****************************************************************************
 * 
 * MainWindow ist das BaseFrame-Fenster. Enthält das Ribbon, den Body inkl.
 * DetailPanel, und die Linke Navigationsleiste inkl. unterer Doc-Box
 * 
 */

public class MainWindow extends BaseFrame implements ComponentListener {

	/*************************************************************************
	 * members
	 */

	public static final int LAYER_MAIN = 1;
	/**
	 * JLayeredPane paints higher layer numbers above lower ones. The detail panel is added at
	 * layer 3, which is above both of these layers.
	 */
	public static final int LAYER_BACKGROUND = 2;

	/**
	 * Created in buildContent and null before that, so setDetailOnTop cannot be used until
	 * initialize has run.
	 */
	private JLayeredPane layeredPane = null;
	/**
	 * Built once by getSplitPane. It is assigned before setBottomVisible is first called, so the
	 * calls back into getSplitPane made during construction return this same panel instead of
	 * building another.
	 */
	private BasePanel splitPane = null;
	private StartPanel detailPanel = null;
	private BasePanel backgroundPanel = null;

	private AppSplitPane topSplit = null;
	private AppSplitPane bottomSplit = null;
	private AppScrollPane bottomScroll = null;
	private AppScrollPane topScroll = null;
	/**
	 * True while bottomScroll is attached as the bottom component of bottomSplit. Both resize
	 * handlers check it.
	 */
	private boolean bottomVisible = false;
	/**
	 * Height in pixels of the bottom area, measured up from the bottom edge of the split pane.
	 * setBottomVisible uses it to place the divider, and the document-view resize listener keeps
	 * it current.
	 */
	private int bottomHeight = 300;

	/*************************************************************************
	 * constructors
	 */

	public MainWindow(String title, String iniFileKey, String toolbarKey,
			String menuKey) {

		super(title, iniFileKey, toolbarKey, menuKey);
		// The frame listens to its own component events so that each resize can restore the bottom
		// area height and apply zoom-to-fit again.
		addComponentListener(this);
		setIconImage((new ImageIcon(ResourceManager.getInstance().getResource("tg.gif"))).getImage());

	}

	/*************************************************************************
	 * methods
	 */

	public void initialize() {
		// prepareFrame runs before buildContent, and buildContent is what creates every component
		// and the layered pane.
		prepareFrame();
		buildContent();
	}

	private void prepareFrame() {
	}

	/**
	 * inizialisert den Content der jWindow mit Menü und Ribbon
	 */
	private void buildContent() {

		// Made opaque so that the gradient drawn by GradientPanel.paint covers the panel's full
		// bounds.
		backgroundPanel = new GradientPanel();
		backgroundPanel.setOpaque(true);

		layeredPane = new CenteredLayeredPane();
		// This is the first call to getSplitPane, so the whole navigation and document split tree,
		// with its listeners, is built here.
		layeredPane.add(getSplitPane(), new Integer(LAYER_MAIN));
		layeredPane.add(backgroundPanel, new Integer(LAYER_BACKGROUND));
		// Layer 3 is the same value setDetailOnTop uses when it raises the detail panel to the
		// top.
		layeredPane.add(getDetailPanel(), new Integer(3));

		// MainLayout places each child according to the string constraint it was added with.
		JPanel contentPane = new JPanel(new MainLayout());
		contentPane.add(Start.getInstance().getToolBar(), "ToolbarPanel");
		contentPane.add(layeredPane, "ContentPanel");
		contentPane.add(Start.getInstance().getStatusLabel(), "StatusPanel");

		setContentPane(contentPane);
		setJMenuBar(Start.getInstance().getMenuBar());

		// With this setting, Swing neither hides nor disposes the frame when the window's close
		// button is pressed.
		setDefaultCloseOperation(BaseFrame.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Creates the StartPanel on the first call and returns that same instance afterwards.
	 * CenteredLayeredPane calls this on every layout pass.
	 */
	public StartPanel getDetailPanel() {
		if (detailPanel == null) {
			detailPanel = new StartPanel();
		}
		return detailPanel;
	}

	private BasePanel getSplitPane() {

		if (splitPane == null) {

			// The tree receives its content from the navigation sequence in Start before it is
			// placed in the scroll pane.
			NavigationTree.getInstance()
					.setContent(Start.getInstance().getNavigationSequence());

			topScroll = new AppScrollPane();
			// A zero minimum size lets the horizontal divider shrink the left side all the way
			// down.
			topScroll.setMinimumSize(new Dimension(0, 0));
			topScroll.setBorder(new EmptyBorder(0, 0, 0, 0));
			topScroll.add(NavigationTree.getInstance());

			// The tree is shown through a viewport that is explicitly set on topScroll.
			JViewport topViewport = new JViewport();
			topViewport.add(NavigationTree.getInstance());
			topScroll.setViewport(topViewport);

			bottomScroll = new AppScrollPane();

			// The document view gets its own viewport. That viewport's container events decide
			// whether the bottom area is shown.
			JViewport viewportPage = new JViewport();
			viewportPage.add(Start.getInstance().getDocumentView());
			bottomScroll.setViewport(viewportPage);

			AppScrollPane pdfScrollPane = Start.getInstance().getScrollPane();

			// The document scroll pane from Start is placed on top, and bottomScroll holding the
			// document view is placed below it.
			bottomSplit = new AppSplitPane(
					JSplitPane.VERTICAL_SPLIT, pdfScrollPane, bottomScroll);

			// main split
			topSplit = new AppSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					topScroll, bottomSplit);

			// make the whole stuff
			splitPane = new BasePanel(new BorderLayout());
			splitPane.add(topSplit, BorderLayout.CENTER);

			// This listener is registered after the document view was already added, so only later
			// additions and removals reach it. An addition switches the view to a compact 70x70
			// layout and shows the bottom area. A removal restores 450x500 and hides the bottom
			// area.
			viewportPage.addContainerListener(new ContainerAdapter() {
				@Override
				public void componentAdded(ContainerEvent e) {
					super.componentAdded(e);
					Start.getInstance().getDocumentView()
							.setOrientation(0);
					Start.getInstance().getDocumentView()
							.setCellSize(2, 1);
					Start.getInstance().getDocumentView()
							.setPreferredSize(new Dimension(70, 70));
					setBottomVisible(true);
				}

				@Override
				public void componentRemoved(ContainerEvent e) {
					super.componentRemoved(e);
					Start.getInstance().getDocumentView()
							.setOrientation(0);
					Start.getInstance().getDocumentView()
							.setCellSize(2, 1);
					Start.getInstance().getDocumentView()
							.setPreferredSize(new Dimension(450, 500));
					setBottomVisible(false);
				}
			});

			// keeps the bottom area at least 150 pixels high
			Start.getInstance().getDocumentView()
					.addComponentListener(new ComponentAdapter() {

						@Override
						public void componentResized(ComponentEvent e) {
							// Example: the split height is 800 and the divider is at 700, so
							// bottomHeight is 100. That is below 150, so the divider moves up by
							// 50 to 650. A negative result, such as one seen before layout, is
							// replaced with 150 and leaves the divider where it is.
							if (bottomVisible) {
								bottomHeight = getSplitPane().getHeight()
										- bottomSplit.getDividerLocation();
								if (bottomHeight < 0) {
									bottomHeight = 150;
								}
								int minHeight = 150;
								if (bottomHeight < minHeight) {
									bottomSplit.setDividerLocation(bottomSplit
											.getDividerLocation()
											- (minHeight - bottomHeight));
								}
							}
						}
					});

			// Hiding and then showing the left side attaches the tree and puts the divider at the
			// tree's preferred width. The bottom area starts hidden, which also clears any
			// selection in the document view.
			topSplit.setOneTouchExpandable(true);
			topSplit.resetToPreferredSizes();
			bottomSplit.setOneTouchExpandable(true);
			setLeftVisible(false);
			setLeftVisible(true);
			setBottomVisible(false);
		}
		return splitPane;
	}

	/**
	 * When onTop is true, the detail panel's file lists are refreshed and the panel goes to layer
	 * 3, above the split pane at layer 1. When onTop is false the two layers are swapped. The
	 * repaint makes the new stacking visible.
	 */
	public void setDetailOnTop(boolean onTop) {

		if (onTop) {
			getDetailPanel().refreshFileLists();
			layeredPane.setLayer(getDetailPanel(), 3);
			layeredPane.setLayer(getSplitPane(), 1);
		} else {
			layeredPane.setLayer(getDetailPanel(), 1);
			layeredPane.setLayer(getSplitPane(), 3);
		}
		repaint();
	}

	/**
	 * When shown, the divider sits 10 pixels to the right of the tree's preferred width: a
	 * preferred width of 240 puts it at 250. When hidden, the left component is removed and the
	 * split returns to its preferred sizes.
	 */
	private void setLeftVisible(boolean on) {
		if (on) {
			topSplit.setLeftComponent(topScroll);
			double prefWidth = topScroll.getPreferredSize().getWidth();
			topSplit.setDividerLocation((int) (prefWidth + 10));
		} else {
			topSplit.setLeftComponent(null);
			topSplit.resetToPreferredSizes();
		}
	}

	/**
	 * When shown, the divider is placed bottomHeight pixels above the bottom: a split height of
	 * 900 with bottomHeight 300 puts it at 600. When hidden, the bottom component is removed, the
	 * split returns to its preferred sizes, and the document view's selection is reset.
	 */
	private void setBottomVisible(boolean on) {
		bottomVisible = on;
		if (on) {
			bottomSplit.setBottomComponent(bottomScroll);
			bottomSplit.setDividerLocation(getSplitPane().getHeight()
					- bottomHeight);
		} else {
			bottomSplit.setBottomComponent(null);
			bottomSplit.resetToPreferredSizes();
			Start.getInstance().getDocumentView().resetSelection();
		}
	}

	/**
	 * Public entry point that passes the flag straight to setBottomVisible.
	 */
	public void updateBottomVisible(boolean on) {
		if (on) {
			setBottomVisible(true);
		} else {
			setBottomVisible(false);
		}
	}

	public boolean isBottomVisible() {
		return bottomVisible;
	}

	@Override
	public void close() {
		// reset the zoom to 0 before closing when zoom-to-fit is active
		if (Start.getInstance().isZoomFit()){
			setZoom(0);
		}
		// setZoom(0) runs before super.close, so Start.applyZoom also receives 0 before the frame
		// closes.
		super.close();
	}

	@Override
	public void setZoom(double zoom) {
		super.setZoom(zoom);
		// The base frame's zoom and the zoom applied through Start are kept the same on every
		// call.
		Start.getInstance().applyZoom(zoom);
	}

	@Override
	public void componentResized(ComponentEvent ce) {
		// Applying setBottomVisible(true) again moves the divider so that the bottom area keeps
		// its stored pixel height when the frame height changes.
		if (bottomVisible) {
			setBottomVisible(true);
		}

		// When zoom-to-fit is active, zoom 0 is passed to Start again after each resize.
		if (Start.getInstance().isZoomFit()) {
			Start.getInstance().applyZoom(0);
		}

	}

	@Override
	public void componentShown(ComponentEvent ce) {
	}

	@Override
	public void componentHidden(ComponentEvent ce) {
	}

	@Override
	public void componentMoved(ComponentEvent ce) {
	}

	/*************************************************************************
	 * inner classes
	 */
	private class GradientPanel extends BasePanel {
		@Override
		public void paint(Graphics g) {
			// The color two brightening steps above the background is used at the top edge and
			// fades down to the plain background color.
			Color toColor = getBackground().brighter().brighter();
			Color fromColor = getBackground();

			int w = getWidth();
			int h = getHeight();
			// gradient from top over the upper eleventh of the height
			int gradientHeight = Math.abs(1 * (h / 11));
			GradientPaint gp = new GradientPaint(0, 0, toColor, 0, gradientHeight,
					fromColor, false); // false = gradient not cyclic
			Graphics2D g2d = (Graphics2D) g;
			Paint oldPaint = g2d.getPaint();
			g2d.setPaint(toColor);
			g2d.setPaint(gp);
			g2d.fillRect(0, 0, w, h);
			// The caller's previous Paint is restored so that later drawing on the same Graphics
			// is not affected.
			g2d.setPaint(oldPaint);
		}
	}

	private class CenteredLayeredPane extends JLayeredPane {

		@Override
		public void doLayout() {
			int w = this.getWidth();
			int h = this.getHeight();

			int detailWidth = MainWindow.this.getDetailPanel().getWidth();
			int x = Math.round((w - detailWidth) / 2);

			int detailHeight = MainWindow.this.getDetailPanel().getHeight();
			int y = Math.round((h - detailHeight) / 2);

			MainWindow.this.backgroundPanel.setBounds(0, 0, w, h);
			MainWindow.this.getSplitPane().setBounds(0, 0, w, h);
			MainWindow.this.getDetailPanel().setBounds(x, y,
					MainWindow.this.getDetailPanel().getWidth(),
					MainWindow.this.getDetailPanel().getHeight());
		}
	}

}
