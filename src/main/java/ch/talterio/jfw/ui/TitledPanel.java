package ch.talterio.jfw.ui;

import ch.talterio.jfw.Messages;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;

/**
 * Panel mit einem Rahmen, dessen Titel der Text eines Schlüssels ist.
 * Ein Klick auf den Titel klappt den Inhalt ein und aus, ausser das Panel ist nicht einklappbar.
 */
public class TitledPanel extends BasePanel {

	private boolean collapsible = true;
	private boolean collapsed = false;

	/** @param titleKey Schlüssel des Titels (oder der Titel selbst) */
	public TitledPanel(String titleKey) {
		super();
		setBorder(BorderFactory.createTitledBorder(Messages.getInstance().getText(titleKey)));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (TitledPanel.this.collapsible && e.getY() < getInsets().top) {
					setCollapsed(!collapsed);
				}
			}
		});
	}

	/** Legt fest, ob der Inhalt über den Titel eingeklappt werden kann; nicht einklappbar heisst aufgeklappt. */
	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
		if (!collapsible) {
			setCollapsed(false);
		}
	}

	private void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		for (Component c : getComponents()) {
			c.setVisible(!collapsed);
		}
		revalidate();
		repaint();
	}
}
