package ch.talterio.jfw.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Grundpanel der Oberfläche. Unterklassen bauen ihren Inhalt in {@link #buildLayout()} auf,
 * das einmal aufgerufen wird, wenn das Panel zum ersten Mal angezeigt wird.
 */
public class BasePanel extends JPanel {

	private boolean layoutBuilt = false;

	public BasePanel() {
		super();
	}

	public BasePanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	public BasePanel(LayoutManager layout) {
		super(layout);
	}

	public BasePanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	/** Baut den Inhalt des Panels auf; standardmässig leer. */
	protected void buildLayout() {
	}

	/** Vor der ersten Anzeige wird einmal {@link #buildLayout()} aufgerufen. */
	@Override
	public void addNotify() {
		if (!layoutBuilt) {
			layoutBuilt = true;
			buildLayout();
		}
		super.addNotify();
	}
}
