package ch.talterio.jastine;

import ch.talterio.jastine.model.Declaration;
import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.OrderGroup;
import ch.talterio.jastine.model.OrderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reihenfolgen der Erklärung für den Druckfolge-Dialog: Gruppen und je Gruppe ein Eintrag
 * (OrderItem) pro Deklarationseintrag ihres Formulars, in änderbarer Reihenfolge.
 */
public class OrderManager {

	/** Reihenfolge des Druckfolge-Dialogs. */
	private static final String DIALOG_ORDER = "DruckfolgeDialog";

	private final Declaration structure;
	private final Map<OrderGroup, LinkedHashMap<DeclarationEntry, OrderItem>> items = new HashMap<>();

	OrderManager(Declaration structure) {
		this.structure = structure;
	}

	/** Untergruppen von parent, bei null die obersten Gruppen der Reihenfolge order. */
	public Iterator<OrderGroup> getChildGroups(OrderGroup parent, String order) {
		return (parent == null ? structure.getOrderGroups(order) : parent.getGroups()).iterator();
	}

	/** Die Gruppe des Formulars code im Druckfolge-Dialog, null wenn es keine gibt. */
	public OrderGroup findGroup(String code) {
		return find(structure.getOrderGroups(DIALOG_ORDER), code);
	}

	private OrderGroup find(List<OrderGroup> groups, String code) {
		for (OrderGroup group : groups) {
			OrderGroup found = group.getCode().equals(code) ? group : find(group.getGroups(), code);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Einträge der Gruppe, deren Deklarationseintrag eines der Flags flags hat (1: wird ausgegeben). */
	public Iterator<OrderItem> getItems(OrderGroup group, int flags) {
		List<OrderItem> list = new ArrayList<>();
		for (OrderItem item : itemsOf(group).values()) {
			if ((item.getEntry().getFlags() & flags) != 0) {
				list.add(item);
			}
		}
		return list.iterator();
	}

	public Iterator<OrderItem> getAllItems(OrderGroup group) {
		return new ArrayList<>(itemsOf(group).values()).iterator();
	}

	/** Stellt den Eintrag ans Ende seiner Gruppe (so entsteht eine neue Reihenfolge). */
	public void addToOrder(OrderItem item) {
		LinkedHashMap<DeclarationEntry, OrderItem> map = itemsOf(item.getGroup());
		map.remove(item.getEntry());
		map.put(item.getEntry(), item);
	}

	/** Der Eintrag des Deklarationseintrags im Druckfolge-Dialog, null wenn es keinen gibt. */
	public OrderItem getItem(DeclarationEntry entry) {
		OrderGroup group = entry == null ? null : findGroup(entry.getFormType().getCode());
		return group == null ? null : itemsOf(group).get(entry);
	}

	/** Überträgt die Auswahl (Bit 2) aller Einträge als FLAG_SELECTED in ihre Deklarationseinträge. */
	void applySelection() {
		for (Map<DeclarationEntry, OrderItem> map : items.values()) {
			for (OrderItem item : map.values()) {
				item.applyToEntry();
			}
		}
	}

	private LinkedHashMap<DeclarationEntry, OrderItem> itemsOf(OrderGroup group) {
		LinkedHashMap<DeclarationEntry, OrderItem> map = items.get(group);
		if (map == null) {
			map = new LinkedHashMap<>();
			OrderItem parent = group.getParent() == null ? null
					: itemsOf(group.getParent()).get(structure.getEntry(group.getParent().getCode()));
			for (Iterator<DeclarationEntry> i = structure.getEntries(); i.hasNext();) {
				DeclarationEntry entry = i.next();
				if (entry.getFormType().getCode().equals(group.getCode())) {
					map.put(entry, new OrderItem(group, entry, parent));
				}
			}
			items.put(group, map);
		}
		return map;
	}
}
