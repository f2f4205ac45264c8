/*
 * Menu action that passes execution to a replaceable delegate action and copies the delegate's
 * enabled state through a property listener. With no delegate set, the action is disabled and does
 * nothing.
 */
package ch.talterio.jfw.action;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Menüaktion, die an eine andere Aktion weiterreicht und deren Freigabe übernimmt.
 */
public class DelegatingAction extends MenuAction {

	private Action delegate;

	private final PropertyChangeListener enabledListener = e -> {
		// Only changes to "enabled" are copied; other property changes of the delegate are
		// ignored.
		if ("enabled".equals(e.getPropertyName())) {
			setEnabled(Boolean.TRUE.equals(e.getNewValue()));
		}
	};

	public DelegatingAction(String key, String tooltipKey, ImageIcon icon) {
		super(key, tooltipKey, icon);
	}

	public void setDelegate(Action delegate) {
		if (this.delegate != null) {
			// Detaching from the old delegate stops it from changing this action's enabled state
			// after it has been replaced.
			this.delegate.removePropertyChangeListener(enabledListener);
		}
		this.delegate = delegate;
		if (delegate != null) {
			delegate.addPropertyChangeListener(enabledListener);
		}
		// Synchronises the enabled state right away, because the listener only reports later
		// changes.
		setEnabled(delegate != null && delegate.isEnabled());
	}

	@Override
	protected void execute(ActionEvent e) {
		if (delegate != null) {
			delegate.actionPerformed(e);
		}
	}
}
