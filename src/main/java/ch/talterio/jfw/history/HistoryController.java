package ch.talterio.jfw.history;

import javax.swing.Action;

/**
 * Verbindet den {@link History Verlauf} mit den Aktionen zurück/vorwärts:
 * diese sind nur aktiv, wenn der Verlauf in ihre Richtung gehen kann.
 */
public class HistoryController {

	private static final HistoryController INSTANCE = new HistoryController();

	private final History history = History.getInstance();
	private Action backAction;
	private Action forwardAction;

	private HistoryController() {
		history.addChangeListener(e -> updateActions());
	}

	public static HistoryController getInstance() {
		return INSTANCE;
	}

	public void setBackAction(Action action) {
		backAction = action;
		updateActions();
	}

	public void setForwardAction(Action action) {
		forwardAction = action;
		updateActions();
	}

	public int getPosition() {
		return history.getPosition();
	}

	public boolean isEmpty() {
		return history.isEmpty();
	}

	public boolean canGoBack() {
		return history.canGoBack();
	}

	public void goBack() {
		history.goBack();
	}

	/** Zeigt die aktuelle Seite des Verlaufs neu an. */
	public void refresh() {
		history.showCurrent();
	}

	private void updateActions() {
		if (backAction != null) {
			backAction.setEnabled(history.canGoBack());
		}
		if (forwardAction != null) {
			forwardAction.setEnabled(history.canGoForward());
		}
	}
}
