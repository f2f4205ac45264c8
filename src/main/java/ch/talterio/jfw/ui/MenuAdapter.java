package ch.talterio.jfw.ui;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** MenuListener, von dem nur die benötigten Methoden überschrieben werden. */
public abstract class MenuAdapter implements MenuListener {

	@Override
	public void menuSelected(MenuEvent e) {
	}

	@Override
	public void menuDeselected(MenuEvent e) {
	}

	@Override
	public void menuCanceled(MenuEvent e) {
	}
}
