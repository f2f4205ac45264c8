package ch.talterio.jfw.history;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Verlauf der besuchten Seiten mit aktueller Position (zurück/vorwärts).
 * Wer Seiten anzeigt, meldet sie mit {@link #add(Object)} und setzt mit
 * {@link #setNavigator(Consumer)}, wie eine Seite aus dem Verlauf angezeigt wird.
 */
public class History {

	private static final History INSTANCE = new History();

	private final List<Object> pages = new ArrayList<>();
	private final List<ChangeListener> listeners = new ArrayList<>();
	private int position = -1;
	private Consumer<Object> navigator;
	private boolean navigating;

	public static History getInstance() {
		return INSTANCE;
	}

	/** Zeigt eine Seite des Verlaufs an. */
	public void setNavigator(Consumer<Object> navigator) {
		this.navigator = navigator;
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Meldet eine besuchte Seite; die Seiten nach der aktuellen fallen weg.
	 * Die aktuelle Seite und Seiten, die der Verlauf selbst anzeigt, werden
	 * nicht nochmals aufgenommen.
	 */
	public void add(Object page) {
		if (navigating || (position >= 0 && pages.get(position).equals(page))) {
			return;
		}
		pages.subList(position + 1, pages.size()).clear();
		pages.add(page);
		position = pages.size() - 1;
		fireChanged();
	}

	/** Entfernt Seiten (z.B. die eines gelöschten Formulars); die Position rückt auf die vorherige verbleibende Seite. */
	public void removeIf(Predicate<Object> filter) {
		int kept = 0;
		int newPosition = 0;
		for (int i = 0; i < pages.size(); i++) {
			if (!filter.test(pages.get(i))) {
				if (i <= position) {
					newPosition = kept;
				}
				kept++;
			}
		}
		pages.removeIf(filter);
		position = pages.isEmpty() ? -1 : newPosition;
		fireChanged();
	}

	public void clear() {
		pages.clear();
		position = -1;
		fireChanged();
	}

	public boolean canGoBack() {
		return position > 0;
	}

	public boolean canGoForward() {
		return position < pages.size() - 1;
	}

	public void goBack() {
		show(position - 1);
	}

	public void goForward() {
		show(position + 1);
	}

	/** Zeigt die aktuelle Seite nochmals an. */
	public void showCurrent() {
		show(position);
	}

	public int getPosition() {
		return position;
	}

	public boolean isEmpty() {
		return pages.isEmpty();
	}

	private void show(int index) {
		position = index;
		navigating = true;
		try {
			navigator.accept(pages.get(index));
		} finally {
			navigating = false;
		}
		fireChanged();
	}

	private void fireChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listeners) {
			listener.stateChanged(event);
		}
	}
}
