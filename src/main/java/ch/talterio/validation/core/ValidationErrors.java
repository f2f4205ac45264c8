package ch.talterio.validation.core;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** Die Fehler der letzten Prüfung, nach Id geordnet (Reihenfolge des Schemas). */
public class ValidationErrors implements Iterable<ValidationError> {

	private final Map<Integer, ValidationError> errors = new TreeMap<>();

	public int size() {
		return errors.size();
	}

	public boolean isEmpty() {
		return errors.isEmpty();
	}

	@Override
	public Iterator<ValidationError> iterator() {
		return Collections.unmodifiableCollection(errors.values()).iterator();
	}

	/** Beim Lesen einer Datei: true legt den Fehler mit der Id (wieder) an, false entfernt ihn. Unbekannte Ids zählen nicht. */
	public void setValid(int id, boolean valid) {
		ValidationError error = valid ? ValidationError.forId(id) : null;
		if (error != null) {
			errors.put(id, error);
		} else if (!valid) {
			errors.remove(id);
		}
	}

	void add(ValidationError error) {
		errors.put(error.getId(), error);
	}

	void clear() {
		errors.clear();
	}
}
