package ch.talterio.jastine.model;

import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.types.date.DateValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Knoten des Datenmodells: Name, Eltern und benannte Kinder in ihrer Reihenfolge.
 * Die Wert-Zugriffe (getText, getNumber, …) lesen den eigenen Wert, den nur ein ValueElement hat.
 */
public abstract class ElementContainer {

	private final String name;
	private ElementContainer parent;
	final List<ElementContainer> children = new ArrayList<>();

	protected ElementContainer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ElementContainer getParent() {
		return parent;
	}

	/** Die Kinder in ihrer Reihenfolge (nur lesbar). */
	public List<ElementContainer> getElements() {
		return Collections.unmodifiableList(children);
	}

	/** Hängt ein Kind an (beim Aufbau, ohne Meldung). */
	public <T extends ElementContainer> T add(T child) {
		insert(children.size(), child);
		return child;
	}

	void insert(int index, ElementContainer child) {
		child.parent = this;
		children.add(index, child);
	}

	ElementContainer remove(int index) {
		ElementContainer child = children.remove(index);
		child.parent = null;
		return child;
	}

	/**
	 * Das Element dieses Namens: ein Kind oder ein Element in einer Untergruppe
	 * (nicht in Tabellenzeilen); null, wenn es keines gibt.
	 */
	public ElementContainer get(String name) {
		for (ElementContainer child : children) {
			if (child.name.equals(name)) {
				return child;
			}
		}
		for (ElementContainer child : children) {
			ElementContainer found = child instanceof TableElement ? null : child.get(name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public ElementContainer getGroup(String name) {
		return get(name);
	}

	public ElementContainer getElement(String name) {
		return get(name);
	}

	public ElementContainer getChild(String name) {
		return get(name);
	}

	/** Eigener Wert des Knotens; ein Behälter hat keinen (null). */
	public Object getValue() {
		return null;
	}

	/** Wert des Elements name, null wenn es fehlt. */
	public Object getValue(String name) {
		ElementContainer element = get(name);
		return element == null ? null : element.getValue();
	}

	/** Zahlwert des Elements name, 0 wenn es fehlt oder leer ist. */
	public double getNumericValue(String name) {
		ElementContainer element = get(name);
		return element == null ? 0 : element.getNumber();
	}

	/** Wert als Text (Zahlen ohne Trennzeichen, Datum dd.MM.yyyy); null wenn leer. */
	public String getText() {
		return ValueFormatter.text(getValue());
	}

	public double getNumber() {
		return ValueFormatter.toDouble(getValue());
	}

	public double getDoubleValue() {
		return getNumber();
	}

	public long getLongValue() {
		Object value = getValue();
		return value instanceof Number ? ((Number) value).longValue() : (long) getNumber();
	}

	public DateValue getDateValue() {
		return SystemTools.toDateValue(getValue());
	}

	/** true, wenn der Knoten oder ein Kind einen Wert hat. */
	public boolean hasData() {
		for (ElementContainer child : children) {
			if (child.hasData()) {
				return true;
			}
		}
		return false;
	}

	/** Leert den Knoten mit allen Kindern (Tabellen verlieren ihre Zeilen) und meldet die Änderung. */
	public void clear() {
		reset();
		fireChanged();
	}

	/** Leert ohne Meldung. */
	void reset() {
		for (ElementContainer child : children) {
			child.reset();
		}
	}

	/** Das Datenmodell, zu dem der Knoten gehört; null, wenn er (noch) in keinem hängt. */
	public DataModel getModel() {
		ElementContainer node = this;
		while (node.parent != null) {
			node = node.parent;
		}
		return node instanceof DataModel ? (DataModel) node : null;
	}

	/** Meldet dem Datenmodell eine Änderung. */
	void fireChanged() {
		DataModel model = getModel();
		if (model != null) {
			model.changed();
		}
	}
}
