package ch.talterio.jastine.report;

import ch.talterio.jastine.report.spec.ReportSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML-Export für das Barcodeblatt: das Dokument der Erklärung (geprüft gegen das Schema) wird mit
 * den Stylesheets der Reihe nach umgeformt; mit der Kopfzeile und dem Fehlerkennzeichen ergibt das
 * die Daten der Barcodes.
 */
public class ReportBuilder {

	private static ReportBuilder instance;

	private boolean hasErrors;
	private String[] stylesheets = new String[0];
	private byte[] xml;
	private String header;
	private ReportSpec spec;
	private String data;

	public static synchronized ReportBuilder getInstance() {
		if (instance == null) {
			instance = new ReportBuilder();
		}
		return instance;
	}

	public synchronized void setHasErrors(boolean hasErrors) {
		this.hasErrors = hasErrors;
		data = null;
	}

	public synchronized boolean hasErrors() {
		return hasErrors;
	}

	/** URLs der Stylesheets, in der Reihenfolge ihrer Anwendung. */
	public synchronized void setStylesheets(String[] stylesheets) {
		this.stylesheets = stylesheets.clone();
		data = null;
	}

	public synchronized void setDocument(Document document) throws TransformerException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		xml = out.toByteArray();
		data = null;
	}

	/** Prüft das Dokument gegen das Schema; SAXException, wenn es nicht gültig ist. */
	public synchronized void setSchema(URL schema) throws SAXException, IOException {
		if (xml == null) {
			throw new IllegalStateException("Kein Dokument zum Prüfen");
		}
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema).newValidator()
				.validate(new StreamSource(new ByteArrayInputStream(xml)));
	}

	public synchronized void setHeader(String header) {
		this.header = header;
		data = null;
	}

	public synchronized String getHeader() {
		return header;
	}

	public synchronized void setSpec(Class<? extends ReportSpec> spec) throws ReflectiveOperationException {
		this.spec = spec.getDeclaredConstructor().newInstance();
	}

	public synchronized ReportSpec getSpec() {
		return spec;
	}

	/** Die Barcodedaten: Kopfzeile, Fehlerkennzeichen (F=0/1) und das umgeformte Dokument; null ohne Export. */
	public synchronized String getData() throws TransformerException {
		if (data == null && xml != null && header != null && spec != null) {
			byte[] result = xml;
			for (String stylesheet : stylesheets) {
				Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(stylesheet));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				transformer.transform(new StreamSource(new ByteArrayInputStream(result)), new StreamResult(out));
				result = out.toByteArray();
			}
			data = header + "\nF=" + (hasErrors ? 1 : 0) + "\n" + new String(result, StandardCharsets.UTF_8).trim();
		}
		return data;
	}

	/** Vergisst den Export (nach einem Fehler). */
	public synchronized void reset() {
		hasErrors = false;
		stylesheets = new String[0];
		xml = null;
		header = null;
		spec = null;
		data = null;
	}
}
