/*
 * Places three named children in a column: toolbar on top and status at the bottom, each at its
 * preferred height across the full width, with the content taking the height left between them.
 */
package ch.talterio.jastine.K;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout des Hauptfensters: "ToolbarPanel" oben, "StatusPanel" unten (je in bevorzugter Höhe),
 * "ContentPanel" füllt den Rest.
 */
public class MainLayout implements LayoutManager {

	private Component toolbar;
	private Component content;
	private Component status;

	@Override
	public void addLayoutComponent(String name, Component comp) {
		if ("ToolbarPanel".equals(name)) {
			toolbar = comp;
		} else if ("StatusPanel".equals(name)) {
			status = comp;
		} else {
			// Any other name, including null, sets the content.
			content = comp;
		}
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		if (comp == toolbar) {
			toolbar = null;
		} else if (comp == status) {
			status = null;
		} else if (comp == content) {
			content = null;
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	private Dimension size(Container parent, boolean preferred) {
		Insets in = parent.getInsets();
		Dimension d = new Dimension(0, 0);
		for (Component c : new Component[] { toolbar, content, status }) {
			if (c != null && c.isVisible()) {
				Dimension s = preferred ? c.getPreferredSize() : c.getMinimumSize();
				d.width = Math.max(d.width, s.width);
				// Widths take the widest visible child, and heights add up.
				d.height += s.height;
			}
		}
		d.width += in.left + in.right;
		d.height += in.top + in.bottom;
		return d;
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int x = in.left;
		int width = parent.getWidth() - in.left - in.right;
		int top = in.top;
		int bottom = parent.getHeight() - in.bottom;
		if (toolbar != null && toolbar.isVisible()) {
			int h = toolbar.getPreferredSize().height;
			toolbar.setBounds(x, top, width, h);
			top += h;
		}
		if (status != null && status.isVisible()) {
			int h = status.getPreferredSize().height;
			// The status bar is placed before the content so that the content's bottom edge is
			// known.
			bottom -= h;
			status.setBounds(x, bottom, width, h);
		}
		if (content != null) {
			// If toolbar and status together exceed the height, the content gets height 0 instead
			// of a negative value.
			content.setBounds(x, top, width, Math.max(0, bottom - top));
		}
	}
}
