/*
 * Holds one node of a group tree: a code and caption, a link up to its parent group, and an
 * ordered list of child groups.
 */
package ch.talterio.jastine.model;

import java.util.ArrayList;
import java.util.List;

/** Gruppe einer Reihenfolge (Navigationssequenz, Druckfolge, DruckfolgeDialog): ein Formular und Untergruppen. */
public class OrderGroup {

	private final String code;
	private final String caption;
	private final OrderGroup parent;
	/**
	 * Package-visible so code in this package can add children directly; getGroups returns this
	 * same list, not a copy.
	 */
	final List<OrderGroup> groups = new ArrayList<>();

	OrderGroup(String code, String caption, OrderGroup parent) {
		this.code = code;
		this.caption = caption;
		this.parent = parent;
	}

	/** Formularcode. */
	public String getCode() {
		return code;
	}

	public String getCaption() {
		return caption;
	}

	public OrderGroup getParent() {
		return parent;
	}

	public List<OrderGroup> getGroups() {
		return groups;
	}
}
