package ch.talterio.jastine.common;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.io.PluginFactory;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Schreibt die Steuerdaten (SDS) der aktuellen Erklärung als XML, mit demselben Serializer
 * wie Datei und XML-Export (OutputWriter.getXmlWriter()).
 */
public class SdsWriter {

	private static SdsWriter instance;

	public static synchronized SdsWriter getInstance() {
		if (instance == null) {
			instance = new SdsWriter();
		}
		return instance;
	}

	/** Die Daten des aktuellen Modells als XML-Bytes (UTF-8). */
	public byte[] toByteArray() throws Exception {
		Document doc = PluginFactory.getSerializer(null).toDocument(AppContext.getInstance().getDataModel());
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}
}
