/*
 * Parses schema.xml once, keeps its root element and builds from it, on each createModel call, a
 * new empty DataModel with its Declaration. Group elements become GroupElements holding fields and
 * tables. Form elements become FormTypes registered in the declaration, and each form without a
 * table gets one DeclarationEntry. Fields of table forms are collected per table name and added to
 * every row that table creates later. Print groups, upload sections and order lists are read after
 * all groups, because order items look up their form type by code.
 */
package ch.talterio.jastine.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Liest das Schema (schema.xml neben dieser Klasse) und baut daraus neue, leere Datenmodelle
 * mit ihrer Deklarationsstruktur.
 */
public class ModelFactory {

	/**
	 * Created on the first call of getInstance.
	 */
	private static ModelFactory instance;

	/**
	 * Cached schema root; it stays null after a failed read, so the next call tries again.
	 */
	private Element schema;

	public static synchronized ModelFactory getInstance() {
		if (instance == null) {
			instance = new ModelFactory();
		}
		return instance;
	}

	private synchronized Element getSchema() {
		if (schema == null) {
			// Any failure while opening or parsing, including a missing resource, is rethrown as
			// IllegalStateException.
			try (InputStream in = ModelFactory.class.getResourceAsStream("schema.xml")) {
				schema = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} catch (Exception e) {
				throw new IllegalStateException("Schema der Steuererklärung nicht lesbar", e);
			}
		}
		return schema;
	}

	/** Steuerjahr des Schemas. */
	public int getYear() {
		// The year attribute must hold an integer, otherwise parseInt throws
		// NumberFormatException.
		return Integer.parseInt(getSchema().getAttribute("year"));
	}

	/** Neues Datenmodell mit allen Gruppen, Feldern und (leeren) Tabellen des Schemas. */
	public synchronized DataModel createModel() {
		Element root = getSchema();
		DataModel model = new DataModel(Integer.parseInt(root.getAttribute("year")),
				Integer.parseInt(root.getAttribute("submitter")));
		Declaration declaration = new Declaration(model);
		model.setStructure(declaration);
		// Felder der Zeilenformulare je Tabelle; die Zeilen werden erst nach dem Aufbau erzeugt
		Map<String, List<Element>> rowFields = new HashMap<>();
		for (Element groupNode : elements(root, "group")) {
			GroupElement group = model.add(new GroupElement(groupNode.getAttribute("name")));
			for (Element node : elements(groupNode, null)) {
				if ("form".equals(node.getTagName())) {
					FormType type = new FormType(declaration, node.getAttribute("code"), node.getAttribute("title"),
							Integer.parseInt(node.getAttribute("pages")), node.getAttribute("pdf"),
							node.getAttribute("element"), group.getName(), attribute(node, "table"),
							attribute(node, "parent"), "1".equals(node.getAttribute("req")));
					declaration.types.put(type.getCode(), type);
					for (Element field : elements(node, null)) {
						type.fields.add(field.getAttribute("name"));
						// Fields of a table form go into the list shared with that table's row
						// supplier. The supplier reads the list only when a row is created, so a
						// form listed after its table in the schema still adds its fields to every
						// row.
						if (type.getTable() != null) {
							rowFields.computeIfAbsent(type.getTable(), k -> new ArrayList<>()).add(field);
						} else {
							group.add(createElement(field, rowFields));
						}
					}
					if (type.getTable() == null) {
						// Only forms without a table get an entry here, with a null row.
						declaration.entries.add(new DeclarationEntry(declaration, type, null));
					}
				} else {
					group.add(createElement(node, rowFields));
				}
			}
		}
		for (Element node : elements(root, "printgroup")) {
			String code = node.getAttribute("code");
			// Without an entry attribute the print group's own code is its entry code: code KI
			// without entry gives entry code KI.
			declaration.printGroups.put(code, new PrintGroup(code, node.getAttribute("title"),
					node.getAttribute("form"), node.hasAttribute("entry") ? node.getAttribute("entry") : code));
		}
		for (Element node : elements(root, "section")) {
			declaration.sections.put(node.getAttribute("code"), new FormSection(node.getAttribute("code"),
					node.getAttribute("label"), node.getAttribute("forms")));
		}
		for (Element node : elements(root, "order")) {
			List<OrderGroup> groups = new ArrayList<>();
			addOrderGroups(declaration, node, null, groups);
			declaration.orders.put(node.getAttribute("name"), groups);
		}
		return model;
	}

	private void addOrderGroups(Declaration declaration, Element node, OrderGroup parent, List<OrderGroup> groups) {
		for (Element item : elements(node, "item")) {
			String code = item.getAttribute("code");
			// The form type must already be registered, which is why orders are read after all
			// groups.
			OrderGroup group = new OrderGroup(code, declaration.getFormType(code).getTitle(), parent);
			groups.add(group);
			addOrderGroups(declaration, item, group, group.groups);
		}
	}

	/** Feld oder Tabelle; die Zeilen einer Tabelle enthalten ihre Spalten und die Felder ihrer Zeilenformulare. */
	private ElementContainer createElement(Element node, Map<String, List<Element>> rowFields) {
		String name = node.getAttribute("name");
		if ("table".equals(node.getTagName())) {
			List<Element> columns = elements(node, "field");
			// computeIfAbsent returns the same list object that fields of table forms are appended
			// to, whether those forms come before or after this table.
			List<Element> extra = rowFields.computeIfAbsent(name, k -> new ArrayList<>());
			// Each call builds a new RowElement named Row: first the table's own field columns,
			// then the fields of its row forms, each element created anew.
			TableElement table = new TableElement(name, node.getAttribute("label"), () -> {
				RowElement row = new RowElement("Row");
				for (Element field : columns) {
					row.add(createElement(field, rowFields));
				}
				for (Element field : extra) {
					row.add(createElement(field, rowFields));
				}
				return row;
			});
			// Counts only the table's own field children, not the fields added by row forms.
			table.columnCount = columns.size();
			return table;
		}
		boolean required = "1".equals(node.getAttribute("req"));
		ValueElement element = ValueElement.DATE.equals(node.getAttribute("type"))
				? new DateElement(name, node.getAttribute("label"), required, attribute(node, "law"))
				: new ValueElement(name, node.getAttribute("type"), node.getAttribute("label"), required,
						attribute(node, "law"), attribute(node, "list"));
		// A bound stays null when its attribute is absent; a non-numeric value throws
		// NumberFormatException.
		element.setRange(node.hasAttribute("min") ? Double.valueOf(node.getAttribute("min")) : null,
				node.hasAttribute("max") ? Double.valueOf(node.getAttribute("max")) : null);
		element.textField = attribute(node, "text");
		return element;
	}

	private static String attribute(Element node, String name) {
		return node.hasAttribute(name) ? node.getAttribute(name) : null;
	}

	/** Kind-Elemente mit dem Namen tag (alle bei null). */
	private static List<Element> elements(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Only direct children are checked; callers recurse themselves for deeper levels.
			if (node instanceof Element && (tag == null || tag.equals(node.getNodeName()))) {
				list.add((Element) node);
			}
		}
		return list;
	}
}
