package ch.talterio.core.validation;

import ch.talterio.validation.core.ValidationErrors;
import ch.talterio.validation.core.Validator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Prüft die aktuelle Steuererklärung mit dem {@link Validator} und meldet das Ergebnis
 * der Prüfliste ({@link DocumentView}).
 */
public class ValidationManager {

	private static ValidationManager instance;

	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	public static synchronized ValidationManager getInstance() {
		if (instance == null) {
			instance = new ValidationManager();
		}
		return instance;
	}

	/** Prüft das Datenmodell der geöffneten Erklärung (AppContext setzt es dem Validator; ohne: keine Fehler) und benachrichtigt die Zuhörer. */
	public void validate() {
		synchronized (this) {
			Validator.getInstance().validate();
		}
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listeners) {
			listener.stateChanged(event);
		}
	}

	/** @return true, wenn die letzte Prüfung Fehler gefunden hat */
	public boolean hasErrors() {
		return !getErrors().isEmpty();
	}

	/** Die Fehler der letzten Prüfung */
	public ValidationErrors getErrors() {
		return Validator.getInstance().getErrors();
	}

	/** Der Zuhörer wird nach jeder Prüfung benachrichtigt (im Thread der Prüfung). */
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}
}
