package ch.talterio.jfw.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Wurzel aller Aktionen des Programms: {@link #actionPerformed} ruft den Haken {@link #perform}.
 */
public abstract class AppAction extends AbstractAction {

	/** @param name angezeigter Name (Text, kein Schlüssel) */
	public AppAction(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		perform(e);
	}

	/** Die eigentliche Arbeit der Aktion. */
	protected abstract void perform(ActionEvent e);

	/** Kopie mit eigenen Werten und ohne die Zuhörer des Originals. */
	@Override
	public AppAction clone() {
		try {
			AppAction copy = (AppAction) super.clone();
			copy.changeSupport = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
