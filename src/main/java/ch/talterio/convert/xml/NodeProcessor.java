package ch.talterio.convert.xml;

import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.RowElement;
import ch.talterio.jastine.model.TableElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Überträgt einen Tabellenknoten einer XML-Datei in die Tabelle des Datenmodells. Ohne Überschreibung
 * werden die Zeilen (auch die verschachtelter Tabellen) mit dem einfachen RowHandler übernommen.
 */
public class NodeProcessor {

	/** @param container die Tabelle des Modells, die dem Knoten entspricht */
	public void process(Node node, ElementContainer container) {
		RowHandler rowHandler = new RowHandler();
		processRows(node, container, rowHandler);
		processNested(node, container, rowHandler);
	}

	/**
	 * Gibt jeden Zeilenknoten mit der Zeile gleicher Position (fehlt sie, einer neuen) an den Handler;
	 * Zeilen, die er ablehnt, werden entfernt.
	 */
	protected void processRows(Node node, ElementContainer container, RowHandler rowHandler) {
		TableElement table = (TableElement) container;
		int index = 0;
		for (Element rowNode : children(node)) {
			RowElement row = index < table.getRowCount() ? table.getRowAt(index) : table.addRow();
			if (rowHandler.handle(rowNode, row)) {
				index++;
			} else {
				table.removeRow(index);
			}
		}
	}

	/** Behandelt die Tabellen in den Zeilen (Knoten mit Zeilen) wie processRows, rekursiv. */
	protected void processNested(Node node, ElementContainer container, RowHandler rowHandler) {
		TableElement table = (TableElement) container;
		List<Element> rowNodes = children(node);
		for (int i = 0; i < rowNodes.size() && i < table.getRowCount(); i++) {
			for (Element child : children(rowNodes.get(i))) {
				ElementContainer nested = table.getRowAt(i).get(child.getTagName());
				if (nested instanceof TableElement) {
					processRows(child, nested, rowHandler);
					processNested(child, nested, rowHandler);
				}
			}
		}
	}

	/** Die Element-Kinder eines Knotens. */
	public static List<Element> children(Node node) {
		List<Element> list = new ArrayList<>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				list.add((Element) child);
			}
		}
		return list;
	}
}
