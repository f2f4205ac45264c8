package ch.talterio.jfw.action;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ui.AppAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Aktion für Menüs und Werkzeugleiste: Name und Tooltip kommen als Schlüssel der Texte
 * (ein Text, der kein Schlüssel ist, bleibt wie er ist). Unterklassen überschreiben
 * {@link #execute} oder {@link #performAction}.
 */
public class MenuAction extends AppAction {

	public MenuAction() {
		this(null, null, null);
	}

	public MenuAction(String key) {
		this(key, null, null);
	}

	public MenuAction(String key, String tooltipKey) {
		this(key, tooltipKey, null);
	}

	public MenuAction(String key, String tooltipKey, ImageIcon icon) {
		super(Messages.getInstance().getText(key));
		if (tooltipKey != null) {
			putValue(SHORT_DESCRIPTION, Messages.getInstance().getText(tooltipKey));
		}
		if (icon != null) {
			putValue(SMALL_ICON, icon);
		}
	}

	@Override
	protected void perform(ActionEvent e) {
		execute(e);
	}

	/** Haken der Unterklassen; ohne Überschreibung wird {@link #performAction} ausgeführt. */
	protected void execute(ActionEvent e) {
		performAction(e);
	}

	/** Zweiter Haken der Unterklassen (Standard: nichts). */
	protected void performAction(ActionEvent e) {
	}
}
