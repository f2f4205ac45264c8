/*
 * Builds an upload container: a temporary work directory receives the declaration's SDS XML
 * export, one PDF per printable form and an index.xml that lists every file. The directory is then
 * zipped to a temp file, and the SHA-1 digest of the zip is computed. create() runs these steps in
 * a fixed order, and the steps share state through fields: the work directory, the DOM index
 * document with its Dokumente element, and a map of per-form instance containers. Only when every
 * step succeeds does create() mark the builder as created, which getDigest() and getZipFile()
 * require.
 */
package ch.talterio.jastine.pub.tg.nat.upload;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.common.DateUtils;
import ch.talterio.jastine.common.SdsWriter;
import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.GroupElement;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.tools.Zipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class that builds ZipContainer with files
 * in accordance with the eFisc_Files_2013.xsd format
 *
 */
public class EFiscContainerBuilder {

	private static final Logger logger =
			Logger.getLogger("jastine.pub.tg.nat.DataContainer");
	
	private static final String SCHEMA_FILE = "eFisc_Files_2013.xsd";
	private static final String VERSION_NUMBER = "1.0.0";

	private static final String CODE_BC = "BC";
	private static final String CODE_QA = "QA";
	private static final String CODE_CC = "CC";
	private static final String CODE_FB = "FB";

	/**
	 * Entry codes that writeForms never outputs as PDFs: entries with any of these codes have
	 * their selected and output flags cleared before the output check.
	 */
	public static final String[] CODES = {
		CODE_BC,
		CODE_QA,
		CODE_CC,
		CODE_FB
	};

	private static final String ROOT_ELEMENT = "eFisc";
	private static final String VERSION_ELEMENT = "Version";
	private static final String TRANSMISSION_ELEMENT = "TransmissionInfo";
	private static final String DATE_ELEMENT = "ErstellDatum";
	private static final String SOURCE_ELEMENT = "Quelle";
	private static final String DOCUMENTS_ELEMENT = "Dokumente";
	private static final String FILE_NAME_ELEMENT = "Dateiname";
	private static final String SEQUENCE_ELEMENT = "DokumentInstanzSequenz";
	private static final String INSTANCES_ELEMENT = "INSTANZEN";

	private static final String SCHEMA_LOCATION_ATTR = "xsi:noNamespaceSchemaLocation";
	private static final String XMLNS_XSI_ATTR = "xmlns:xsi";
	private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

	private static final String INDEX_FILE = "index.xml";
	private static final String SDS_TYPE = "SDS";

	private Document document = null;
	private Element documentsElement = null;
	/**
	 * Maps a form element name to its name_INSTANZEN container under Dokumente, so all numbered
	 * instances of one form share a single container.
	 */
	private Hashtable<String, Element> instancesByName = null;
	private File workDir = null;
	private File zipFile = null;
	private File sdsFile = null;
	private byte[] digest = null;
	/**
	 * Set only after create() completes without an exception; while it is false, getDigest and
	 * getZipFile throw ContainerException.
	 */
	private boolean created = false;

	public EFiscContainerBuilder() {
		this.instancesByName = new Hashtable<String, Element>();
	}

	/**
	 * Order matters. The work directory must exist before any file is written. The index document
	 * must exist before the SDS entry is added, which makes that entry the first child of
	 * Dokumente. All entries must be in place before index.xml is serialized, and zipping comes
	 * last so the zip holds index.xml. On any failure the application state is restored, the
	 * exception is rethrown and created is left unchanged.
	 */
	public void create() throws Exception {
		try {
			this.workDir = createTempDirectory();
			writeSdsFile();
			createIndexDocument();
			addFile(SDS_TYPE, this.sdsFile.getName());
			writeForms();
			writeIndex();
			zipContainer();
		}
		catch (Exception ex) {
			AppContext.getInstance().restoreState();
			throw ex;
		}
		this.created = true;
	}


	public byte[] getDigest() {
		if (! this.created) {
			throw new ContainerException(
					"Must call create() first!");
		}
		return this.digest;
	}


	public File getZipFile() {
		if (! this.created) {
			throw new ContainerException(
					"Must call create() first!");
		}
		return this.zipFile;
	}

	/**
	 * Writes the SDS file into the work directory
	 * @throws Exception
	 */
	private File writeSdsFile() throws Exception {
		FileOutputStream fileStream = null;
		try {
			// The current document is saved and the export prepared before SdsWriter serializes
			// the declaration. On failure this method also restores the application state before
			// rethrowing.
			Start.getInstance().saveDocument(Start.getInstance().getCurrentDocument());
			AppContext.getInstance().prepareExport();
			String registrationNumber =
					AppContext.getInstance().getDeclaration().
					getGroup("StaticElements").getElement("MDT_CRegNr").getText();
			// The file name is year_code_registrationNumber.xml, where code is the
			// MDT_NKantGemeindeNr value passed through SystemTools.formatNumber with argument 2;
			// e.g. registration number 123 gives <year>_<code>_123.xml.
			String registrationCode = SystemTools.formatNumber(AppContext.getInstance().getDeclaration().
					getGroup("StaticElements").getValue("MDT_NKantGemeindeNr"), 2)
					+ "_" + registrationNumber;
			String fileName = AppContext.getInstance().getDeclaration().getYear() + "_" + registrationCode + ".xml";
			this.sdsFile = new File(this.workDir.getAbsolutePath() + File.separator + fileName);
			this.sdsFile.deleteOnExit();
			fileStream = new FileOutputStream(this.sdsFile);
			fileStream.write(SdsWriter.getInstance().toByteArray());
			return this.sdsFile;
		}
		catch (Exception e) {
			logger.error("Fehler beim SDS-File erstellen.", e);
			AppContext.getInstance().restoreState();
			throw e;
		}
		finally {
			try {
				if (fileStream != null) {
					fileStream.close();
				}
			}
			catch (IOException exc) {}
		}	
	}
	
	/**
	 * Iterates over the entries in print order and
	 * adds the associated forms to the container
	 * Adds them to the index with the correct file name
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void writeForms() throws Exception {
		// One batch-mode PDF document is reused for every form. The finally block destroys it and
		// restores the application state whether or not writing succeeded.
		ch.talterio.jastine.pdf.PdfDocument pdfDocument = AppContext.getInstance().createPdfDocument();
		pdfDocument.setBatchMode(true);
		try {
			Iterator formsNeeded = null;
			String fileName = null;
			DeclarationEntry previousForm = null;
			DeclarationEntry lastForm = null;
			DeclarationEntry currentForm = null;
			int instanceNumber = 0;
			File pdfFile = null;
			GroupElement group = null;
			boolean loopFinished =false;
			// Each pass selects the flagged entry following the one selected last;
			// the loop ends when no further flagged entry follows
			while (!loopFinished) {
				// The print order is re-read on each pass. Entries with a code in CODES lose both
				// flags, so they never count as output entries. Every output entry has its
				// selected flag cleared, so only the entry chosen in this pass stays selected when
				// its PDF is written.
				formsNeeded = AppContext.getInstance().getStructure().getEntries("Druckfolge");
				while (formsNeeded.hasNext()) {
					currentForm = (DeclarationEntry) formsNeeded.next();
				
					for (int i = 0; i < CODES.length; i++) {
						if (currentForm.getDefinition().getCode().equals(CODES[i])) {
							currentForm.clearFlag(DeclarationEntry.FLAG_SELECTED);
							currentForm.clearFlag(DeclarationEntry.FLAG_OUTPUT);
						}
					}
					if (SystemTools.hasFlag(currentForm.getFlags(), DeclarationEntry.FLAG_OUTPUT)) {
						currentForm.clearFlag(DeclarationEntry.FLAG_SELECTED);
						// Trace with output entries A, B, C. Pass 1 selects A because lastForm is
						// null. In pass 2, A == lastForm sets loopFinished, and the next entry B
						// resets it and becomes lastForm. Pass 3 does the same for C. In pass 4, C
						// == lastForm and no entry follows it, so loopFinished stays true, no PDF
						// is written and the outer loop ends.
						if (lastForm == null || loopFinished) {
							loopFinished = false;
							currentForm.setFlag(DeclarationEntry.FLAG_SELECTED);
							previousForm = currentForm;
							lastForm = currentForm;
						}
						else {
							if (currentForm == lastForm) {
								loopFinished = true;
							}
							continue;
						}
					}
				}

				// previousForm is the entry selected in this pass. When loopFinished is true, the
				// last flagged entry was already written in the previous pass.
				if (!loopFinished) {
					fileName = previousForm.getDefinition().getCode();
					group = previousForm.getDefinition().getGroup();
					instanceNumber = 0;
					// Forms outside StaticElements are numbered by row. Code XY at row index 0
					// becomes xy_1.pdf with instance 1. A StaticElements form becomes xy.pdf with
					// instance 0 and is listed directly under Dokumente.
					if (!"StaticElements".equals(group.getName())) {
						instanceNumber = previousForm.getRow().getIndex() + 1;
						fileName = fileName + "_" + String.valueOf(instanceNumber);
					}
					fileName = fileName.toLowerCase();
					pdfFile = new File(this.workDir.getAbsolutePath()
							+ File.separator + fileName + ".pdf");
					pdfFile.deleteOnExit();
					ch.talterio.jastine.pub.tg.nat.NativePrintJob.applyPrintSettings(pdfDocument, true, false);
					pdfFile = ch.talterio.jastine.pub.tg.nat.NativePrintJob.writePdfFile(
							pdfFile.getAbsolutePath(), pdfDocument);
					// The index records the file name returned by writePdfFile, under the form's
					// element name.
					addDocumentInstance(
							previousForm.getDefinition().getElementName(), pdfFile.getName(), instanceNumber);
				}
			}
		}
		catch (Exception ex) {
			logger.error("Error while creating Steuererkl\u00e4rung Forms for Data-Container", ex);
			throw ex;
		}
		finally {
			pdfDocument.destruct();
			AppContext.getInstance().restoreState();
		}
	}

	/**
	 * Creates an empty index.xml-Document,
	 * which can be filled by adding files to the index
	 * @throws Exception
	 */
	private void createIndexDocument() throws Exception {
		try {
			// The schema is loaded from the class path relative to this class and attached to the
			// builder factory. The index is built in memory as eFisc holding Version,
			// TransmissionInfo and an empty Dokumente element, which later calls to
			// addDocumentInstance fill.
			InputStream xsdFileStream =
					getClass().getResourceAsStream(SCHEMA_FILE);
			StreamSource xsdSource = new StreamSource(xsdFileStream);
			SchemaFactory schemaFactory =
					SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = schemaFactory.newSchema(xsdSource);
			DocumentBuilderFactory documentBuilderFactory =
					DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setSchema(schema);
			documentBuilderFactory.setNamespaceAware(true);
			DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
			this.document = builder.newDocument();
			this.document.setXmlStandalone(true);

			Element rootElement = this.document.createElement(ROOT_ELEMENT);
			this.document.appendChild(rootElement);
			// The xsi namespace declaration and the schema location are set as plain attributes,
			// so the serialized root refers to the schema file by its relative name.
			rootElement.setAttribute(XMLNS_XSI_ATTR, XSI_NAMESPACE);
			rootElement.setAttribute(SCHEMA_LOCATION_ATTR, SCHEMA_FILE);

			Element versionElement = this.document.createElement(VERSION_ELEMENT);
			versionElement.setTextContent(VERSION_NUMBER);
			rootElement.appendChild(versionElement);

			Element transmissionElement = this.document.createElement(TRANSMISSION_ELEMENT);
			rootElement.appendChild(transmissionElement);

			Element dateElement = this.document.createElement(DATE_ELEMENT);
			dateElement.setTextContent(DateUtils.getDruckdatumzeit());
			transmissionElement.appendChild(dateElement);

			Element sourceElement = this.document.createElement(SOURCE_ELEMENT);
			// If the Lieferant system property is unset, getProperty returns null and Quelle is
			// left without text content.
			sourceElement.setTextContent(System.getProperty("Lieferant"));
			transmissionElement.appendChild(sourceElement);

			this.documentsElement = this.document.createElement(DOCUMENTS_ELEMENT);
			rootElement.appendChild(this.documentsElement);
		}
		catch (Exception e) {
			logger.error("Error while creating index-Document", e);
			throw e;
		}
	}

	/**
	 * Adds a file as one instance
	 * Helper for addDocumentInstance
	 * 
	 * @param shortname
	 * @param fileName
	 */
	private void addFile(String shortname, String fileName) {
		// Instance 0 lists the file directly under Dokumente, without a sequence number.
		addDocumentInstance(shortname, fileName, 0);
	}

	/**
	 * Adds a file to Element documentsElement
	 * If documentInstance > 0 the element is added with its sequence number
	 * to an element named instanceName_INSTANZEN
	 * 
	 * @param instanceName
	 * @param fileName
	 * @param documentInstance
	 */
	private void addDocumentInstance(
			String instanceName, String fileName, int documentInstance) {
		// Each file becomes an element named instanceName that wraps a Dateiname element holding
		// fileName. instanceName must be a valid XML element name, because createElement rejects
		// other names with a DOMException.
		Element fileElement = this.document.createElement(FILE_NAME_ELEMENT);
		fileElement.setTextContent(fileName);
		Element instanceElement = this.document.createElement(instanceName);
		instanceElement.appendChild(fileElement);
		Element instancesElement = null;

		// A positive instance goes into a shared instanceName_INSTANZEN container, created on
		// first use and cached in instancesByName, and gets a DokumentInstanzSequenz child after
		// Dateiname. E.g. two rows of form X give one X_INSTANZEN holding two X elements with
		// sequences 1 and 2. The container sits in Dokumente at the position of the first
		// instance.
		if (documentInstance > 0) {
			instancesElement = this.instancesByName.get(instanceName);
			if (instancesElement == null) {
				instancesElement = this.document.createElement(
						instanceName + "_" + INSTANCES_ELEMENT);
				this.documentsElement.appendChild(instancesElement);
				this.instancesByName.put(instanceName, instancesElement);
			}
			Element sequenceElement =
					this.document.createElement(SEQUENCE_ELEMENT);
			sequenceElement.setTextContent(String.valueOf(documentInstance));
			instanceElement.appendChild(sequenceElement);
			instancesElement.appendChild(instanceElement);
		}
		else {
			this.documentsElement.appendChild(instanceElement);
		}
	}

	/**
	 * Writes index.xml to workdir
	 * @throws Exception
	 */
	private void writeIndex() throws Exception {
		FileOutputStream fileStream = null;
		// index.xml goes into the work directory so that zipContainer includes it. The transformer
		// serializes the DOM with indentation turned on.
		File file =
				new File(this.workDir.getAbsolutePath() + File.separator + INDEX_FILE);
		file.deleteOnExit();
		try {
			fileStream = new FileOutputStream(file);
			StreamResult result = new StreamResult(fileStream);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(this.document), result);
		}
		catch (Exception e) {
			logger.error("Error while writing index.xml", e);
			throw e;
		}
		finally {
			try {
				if (fileStream != null) {
					fileStream.close();
				}
			}
			catch (IOException e) {}
		}
	}

	/**
	 * Creates ZIP container and creates its digest
	 * @throws Exception
	 */
	private void zipContainer() throws Exception {
		Zipper zipper = new Zipper();
		// createTempFile puts the zip in the default temp directory, outside the work directory
		// being zipped, with nanoTime in the suffix.
		File zipFile = File.createTempFile(
				"eFisc", Long.toString(System.nanoTime()) + ".zip");
		zipFile.deleteOnExit();
		zipper.zip(this.workDir.getAbsolutePath(), zipFile.getAbsolutePath());
		FileInputStream fileStream = null;
		String algorithm = "SHA-1";
		try {
			MessageDigest digestProcessor = MessageDigest.getInstance(algorithm);
			fileStream = new FileInputStream(zipFile);
			// The digest covers the zip's bytes, read in 1024-byte chunks; SHA-1 yields 20 bytes.
			// zipFile is stored only after hashing succeeds.
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = fileStream.read(buffer)) != -1) {
				digestProcessor.update(buffer, 0, count);
			}
			this.digest = digestProcessor.digest();
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			try {
				if (fileStream != null) {
					fileStream.close();
				}
			}
			catch (IOException exc) {}
		}
		this.zipFile = zipFile;
	}

	/**
	 * Creates a temporary workdir
	 * 
	 * @return
	 * @throws IOException
	 */
	private File createTempDirectory() throws IOException {
		// A unique directory name comes from creating a temp file, deleting it and making a
		// directory at the same path. If either the delete or the mkdir fails, an IOException is
		// thrown.
		File file =
				File.createTempFile("eFisc", Long.toString(System.nanoTime()));
		if (! file.delete()) {
			throw new IOException(
					"Could not delete temp file: " + file.getAbsolutePath());
		}
		if (! file.mkdir()) {
			throw new IOException(
					"Could not create temp directory: " + file.getAbsolutePath());
		}
		// deleteOnExit removes registered paths in reverse order of registration. Files registered
		// later are therefore deleted before this directory, which can only be removed once it is
		// empty.
		file.deleteOnExit();
		return file;
	}

	/**
	 * Exception that is raised when
	 * the container is accessed before it was created
	 *
	 */
	public static class ContainerException
	extends RuntimeException {

		/**
		 * Constructs a new Container Exception with null as its detail message.
		 */
		public ContainerException() { }

		/**
		 * Constructs a new Container Exception with the specified detail message
		 * and cause.
		 * 
		 * @param message the detail message
		 * @param cause the cause
		 */
		public ContainerException( String message, Throwable cause ) {
			super(message,cause);
		}

		/**
		 * Constructs a new Container Exception with the specified detail message.
		 * 
		 * @param message the detail message
		 */
		public ContainerException( String message ) {
			super(message);
		}

		/**
		 * Constructs a new Container Exception with the specified cause and a
		 * detail message of (cause==null ? null : cause.toString()) (which typically
		 * contains the class and detail message of cause.
		 * 
		 * @param cause the cause
		 */
		public ContainerException( Throwable cause ) {
			super(cause);
		}
	}

}
