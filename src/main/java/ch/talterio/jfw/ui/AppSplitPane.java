package ch.talterio.jfw.ui;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Geteilter Bereich mit zwei Komponenten.
 */
public class AppSplitPane extends JSplitPane {

	/**
	 * @param orientation JSplitPane.HORIZONTAL_SPLIT oder VERTICAL_SPLIT
	 * @param first linke bzw. obere Komponente
	 * @param second rechte bzw. untere Komponente
	 */
	public AppSplitPane(int orientation, Component first, Component second) {
		super(orientation, first, second);
	}
}
