package ch.talterio.convert.xml;

import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.RowElement;
import ch.talterio.jastine.model.ValueElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Behandelt eine Zeile beim Einlesen fremder Daten (z.B. der Vorjahresdatei): Unterklassen passen
 * die Zeile an und rufen danach {@code super.handle}.
 */
public class RowHandler {

	/**
	 * Übernimmt die Werte des Zeilenknotens in die noch leeren Felder der Zeile; schon gesetzte Werte
	 * (z.B. von einer Unterklasse angepasste) bleiben. false: die Zeile wird verworfen.
	 */
	public boolean handle(Node rowNode, RowElement row) {
		for (Node node = rowNode.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				ElementContainer field = row.get(node.getNodeName());
				if (field instanceof ValueElement && !field.hasData()) {
					((ValueElement) field).setValue(node.getTextContent());
				}
			}
		}
		return true;
	}
}
