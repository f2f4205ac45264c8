/*
 * Keeps a list of property change listeners and, on each fire, builds one event with the
 * caller-given source and hands it to every listener in registration order.
 */
package ch.talterio.jfw.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Verwaltet PropertyChangeListener; die Quelle wird beim Feuern angegeben.
 */
public class ChangeSupport {

	/**
	 * The copy-on-write list lets listeners add or remove listeners during a fire, since the loop
	 * keeps the snapshot it began with; a listener added twice is called twice.
	 */
	private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<>();

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.remove(listener);
	}

	public void firePropertyChange(Object source, String property, Object oldValue, Object newValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(source, property, oldValue, newValue);
		for (PropertyChangeListener listener : listeners) {
			listener.propertyChange(event);
		}
	}
}
