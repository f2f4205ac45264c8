package ch.talterio.jastine.pub.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Weiter/Zurück durch die Navigationssequenz: die Aktion mit dem Schlüssel "_menuItemZurueck"
 * geht eine Seite zurück, jede andere eine vor (über den Navigator des AppContext).
 */
public class StandardAction extends MenuAction {

	/** Schlüssel der Zurück-Aktion. */
	public static final String BACK_KEY = "_menuItemZurueck";

	private final int direction;

	public StandardAction(String key, String tooltipKey, ImageIcon icon) {
		super(key, tooltipKey, icon);
		direction = BACK_KEY.equals(key) ? -1 : 1;
	}

	@Override
	protected void execute(ActionEvent e) {
		AppContext.getInstance().getNavigator().step(direction);
	}
}
