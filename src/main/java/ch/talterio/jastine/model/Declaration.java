package ch.talterio.jastine.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Struktur einer Steuererklärung aus dem Schema: Formulare, Einträge (Zeileneinträge aus den
 * Tabellenzeilen des Datenmodells), Druckgruppen, Abschnitte und Reihenfolgen.
 */
public class Declaration implements Iterable<DeclarationEntry> {

	/**
	 * Entries of forms that have no table. Row entries are kept in rowEntries instead.
	 */
	private final DataModel model;
	final Map<String, FormType> types = new LinkedHashMap<>();
	final List<DeclarationEntry> entries = new ArrayList<>();
	final Map<String, PrintGroup> printGroups = new HashMap<>();
	final Map<String, FormSection> sections = new HashMap<>();
	final Map<String, List<OrderGroup>> orders = new HashMap<>();
	/** Zeileneinträge je (Formular, Zeile), damit Zustand und Flags bleiben. */
	private final Map<List<Object>, DeclarationEntry> rowEntries = new HashMap<>();

	Declaration(DataModel model) {
		this.model = model;
	}

	public DataModel getModel() {
		return model;
	}

	public FormType getFormType(String code) {
		return types.get(code);
	}

	public Collection<FormType> getFormTypes() {
		return Collections.unmodifiableCollection(types.values());
	}

	public PrintGroup getPrintGroup(String code) {
		return printGroups.get(code);
	}

	public FormSection getSection(String code) {
		return sections.get(code);
	}

	/** Oberste Gruppen der Reihenfolge name (leer, wenn es sie nicht gibt). */
	public List<OrderGroup> getOrderGroups(String name) {
		return orders.getOrDefault(name, Collections.emptyList());
	}

	/** Alle Einträge, jeder gefolgt von seinen Zeileneinträgen. */
	public Iterator<DeclarationEntry> getEntries() {
		List<DeclarationEntry> all = new ArrayList<>();
		for (DeclarationEntry entry : entries) {
			all.add(entry);
			all.addAll(children(entry));
		}
		return all.iterator();
	}

	@Override
	public Iterator<DeclarationEntry> iterator() {
		return getEntries();
	}

	/** Die Einträge in der Reihenfolge name (z.B. "Druckfolge"), Zeilenformulare mit allen Zeilen. */
	public Iterator<DeclarationEntry> getEntries(String name) {
		List<DeclarationEntry> list = new ArrayList<>();
		collect(getOrderGroups(name), list);
		return list.iterator();
	}

	/**
	 * Walks the order tree depth first. A group's own entries come before its subgroups. A table
	 * form adds one entry per current row; any other form adds its single entry.
	 */
	private void collect(List<OrderGroup> groups, List<DeclarationEntry> list) {
		for (OrderGroup group : groups) {
			FormType type = types.get(group.getCode());
			if (type.getTable() != null) {
				list.addAll(rowEntries(type));
			} else {
				list.add(getEntry(type.getCode()));
			}
			collect(group.getGroups(), list);
		}
	}

	/** Die Zeileneinträge unter dem Eintrag parent (z.B. LB je Liegenschaft unter LA). */
	public Iterator<DeclarationEntry> getChildren(DeclarationEntry parent) {
		return children(parent).iterator();
	}

	List<DeclarationEntry> children(DeclarationEntry parent) {
		List<DeclarationEntry> list = new ArrayList<>();
		for (FormType type : types.values()) {
			if (parent != null && parent.getRow() == null && parent.getFormType().getCode().equals(type.getParentCode())) {
				list.addAll(rowEntries(type));
			}
		}
		return list;
	}

	private List<DeclarationEntry> rowEntries(FormType type) {
		List<DeclarationEntry> list = new ArrayList<>();
		// One entry per row, in row order. An empty table gives an empty list.
		TableElement table = (TableElement) model.get(type.getTable());
		for (int i = 0; i < table.getRowCount(); i++) {
			RowElement row = table.getRowAt(i);
			list.add(rowEntries.computeIfAbsent(List.of(type, row), key -> new DeclarationEntry(this, type, row)));
		}
		return list;
	}

	/** Eintrag mit dem Namen name ("HA", "LB.2"), null wenn es ihn nicht gibt. */
	public DeclarationEntry getEntry(String name) {
		for (Iterator<DeclarationEntry> i = getEntries(); i.hasNext();) {
			DeclarationEntry entry = i.next();
			if (entry.getName().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	/** Name des ersten Eintrags des Formulars code, null wenn es keinen gibt. */
	public String getEntryName(String code) {
		for (Iterator<DeclarationEntry> i = getEntries(); i.hasNext();) {
			DeclarationEntry entry = i.next();
			if (entry.getFormType().getCode().equals(code)) {
				return entry.getName();
			}
		}
		return null;
	}
}
