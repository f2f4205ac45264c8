package ch.talterio.jastine.io;

import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jfw.DocumentFormat;
import ch.talterio.jfw.Version;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Schreibt ein Datenmodell als XML (Wurzel "StEDaten" mit Version und Steuerjahr, darunter ein
 * Element je Gruppe, Tabelle, Zeile und gesetztem Wert) und liest es wieder ein.
 */
public class ModelSerializer {

	public static final String VERSION_ATTRIBUTE = "version";

	private Version version = new Version("1.0.0");

	void setVersion(Version version) {
		this.version = version;
	}

	public Document serialize(DataModel model) throws SerializationException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(getDocumentType());
			addAttribute(root, VERSION_ATTRIBUTE, getDocumentFormat().getVersion());
			addAttribute(root, "year", String.valueOf(model.getYear()));
			doc.appendChild(root);
			writeChildren(doc, root, model);
			return doc;
		} catch (ParserConfigurationException e) {
			throw new SerializationException("XML-Dokument nicht erzeugbar", e);
		}
	}

	/** Wie serialize: das Datenmodell als XML-Dokument (z.B. für den XML-Export). */
	public Document toDocument(DataModel model) throws SerializationException {
		return serialize(model);
	}

	private void writeChildren(Document doc, Element parent, ElementContainer container) {
		for (ElementContainer child : container.getElements()) {
			boolean value = child instanceof ValueElement;
			if (value && !child.hasData()) {
				continue;
			}
			Element element = doc.createElement(child.getName());
			parent.appendChild(element);
			if (value) {
				element.setTextContent(child.getText());
			} else {
				writeChildren(doc, element, child);
			}
		}
	}

	/** Füllt das (leere) Datenmodell mit den Werten des Dokuments, ohne Änderungsmeldung. */
	public DataModel deserialize(Document doc, DataModel model) throws SerializationException {
		try {
			readChildren(doc.getDocumentElement(), model);
		} catch (RuntimeException e) {
			throw new SerializationException("Ungültige Daten: " + e.getMessage(), e);
		}
		model.setDirty(false);
		model.clearChanged();
		return model;
	}

	private void readChildren(Element element, ElementContainer container) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				ElementContainer target = readElement((Element) node, container);
				if (target != null) {
					readChildren((Element) node, target);
				}
			}
		}
	}

	/**
	 * Liest ein Element in den Behälter parent (Zeile einer Tabelle, Gruppe oder Wert) und
	 * liefert den Knoten, in den seine Kinder gehören; null bei unbekannten Elementen.
	 */
	protected ElementContainer readElement(Element element, ElementContainer parent) {
		if (parent instanceof TableElement) {
			return ((TableElement) parent).addRow();
		}
		ElementContainer child = parent.get(element.getTagName());
		if (child instanceof ValueElement) {
			((ValueElement) child).setValue(element.getTextContent(), false);
		}
		return child;
	}

	protected void addAttribute(Element element, String name, String value) {
		element.setAttribute(name, value);
	}

	public DocumentFormat getDocumentFormat() {
		return new DocumentFormat(getDocumentType(), version.toString());
	}

	/** Name des Wurzelelements. */
	protected String getDocumentType() {
		return "StEDaten";
	}
}
