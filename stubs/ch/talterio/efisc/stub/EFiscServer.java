package ch.talterio.efisc.stub;

import ch.talterio.jastine.pub.tg.nat.webserviceclient.TaxDeclarationWebService;
import ch.talterio.jastine.pub.tg.nat.upload.Uploader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.activation.DataHandler;
import javax.jws.WebService;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.ws.Endpoint;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the tax office's eFisc server (not part of the program): a JAX-WS endpoint
 * implementing the program's TaxDeclarationWebService on localhost, for tests and trials.
 * Taxpayers (register number, birth date yyyyMMdd, passcode) come from its own file
 * (property efisc.taxpayers, default stubs/ch/talterio/efisc/stub/taxpayers.csv); after 3 wrong
 * passcodes a register number is locked for efisc.lockMinutes (15). Received containers are kept
 * in efisc.store (default: tmp dir/efisc-received), each with a record (.txt).
 * Answers: -2 unknown taxpayer/wrong passcode, -3 locked, -4 SHA-1 differs, -5 index.xml missing,
 * not valid against eFisc_Files_2013.xsd or naming a missing file, -6 SDS not parseable,
 * -1 internal error, else a new transaction number.
 * Start: java -cp target/fisc2013.jar:target/lib/* ch.talterio.efisc.stub.EFiscServer [port]
 */
@WebService(endpointInterface = "ch.talterio.jastine.pub.tg.nat.webserviceclient.TaxDeclarationWebService",
		targetNamespace = "http://ws.service.taxdeclaration.tg.talterio.ch/",
		serviceName = "TaxDeclaration", portName = "TaxDeclarationWebServicePort")
public class EFiscServer implements TaxDeclarationWebService {

	private static final int MAX_ATTEMPTS = 3;
	private static final String XSD = "/ch/talterio/jastine/pub/tg/nat/upload/eFisc_Files_2013.xsd";

	private final Map<Long, String[]> taxpayers = new HashMap<>();
	private final Map<Long, Integer> failures = new HashMap<>();
	private final Map<Long, Long> lockedUntil = new HashMap<>();
	private final long lockMillis = Long.getLong("efisc.lockMinutes", 15) * 60000;
	private final File store;

	public EFiscServer(File taxpayerFile, File store) throws IOException {
		// Zeile: Register-Nr;Geburtsdatum;Passcode
		for (String line : Files.readAllLines(taxpayerFile.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s*;\\s*");
			if (f.length == 3 && !line.startsWith("#")) {
				taxpayers.put(Long.valueOf(f[0]), new String[] { f[1], f[2] });
			}
		}
		this.store = store;
		store.mkdirs();
	}

	/** Veröffentlicht den Dienst unter http://localhost:port/efisc/TaxDeclaration. */
	public static Endpoint start(int port) throws IOException {
		File data = new File(System.getProperty("efisc.taxpayers", "stubs/ch/talterio/efisc/stub/taxpayers.csv"));
		File store = new File(System.getProperty("efisc.store", new File(System.getProperty("java.io.tmpdir"), "efisc-received").getPath()));
		return Endpoint.publish("http://localhost:" + port + "/efisc/TaxDeclaration", new EFiscServer(data, store));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("efisc.port", 18080);
		start(port);
		System.out.println("eFisc stand-in: http://localhost:" + port + "/efisc/TaxDeclaration");
	}

	@Override
	public synchronized int taxDeclaration(int steuerjahr, int gemeindeNr, long registerNr, String geburtsdatum,
			String passcode, byte[] sha1Hash, DataHandler dataContainer) {
		try {
			Long locked = lockedUntil.get(registerNr);
			if (locked != null && locked > System.currentTimeMillis()) {
				return Uploader.ERR_LOCKED;
			}
			String[] taxpayer = taxpayers.get(registerNr);
			if (taxpayer == null || !taxpayer[0].equals(geburtsdatum) || passcode == null
					|| !taxpayer[1].equalsIgnoreCase(passcode.trim())) {
				int n = failures.merge(registerNr, 1, Integer::sum);
				if (n >= MAX_ATTEMPTS) {
					failures.remove(registerNr);
					lockedUntil.put(registerNr, System.currentTimeMillis() + lockMillis);
				}
				return Uploader.ERR_AUTH;
			}
			failures.remove(registerNr);
			byte[] zip = dataContainer.getInputStream().readAllBytes();
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(zip);
			if (sha1Hash == null || !MessageDigest.isEqual(digest, sha1Hash)) {
				return Uploader.ERR_HASH;
			}
			int code = checkContainer(zip);
			if (code < 0) {
				return code;
			}
			return keep(zip, digest, steuerjahr, gemeindeNr, registerNr);
		} catch (Exception e) {
			e.printStackTrace();
			return Uploader.ERR_UNKNOWN;
		}
	}

	/** -5: index.xml fehlt, ist ungültig oder nennt eine fehlende Datei; -6: SDS nicht lesbar; sonst 0. */
	private int checkContainer(byte[] zip) throws IOException {
		Map<String, byte[]> files = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				files.put(entry.getName(), in.readAllBytes());
			}
		}
		Document index;
		try {
			index = parse(files.get("index.xml"));
			SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(getClass().getResource(XSD))
					.newValidator().validate(new DOMSource(index));
		} catch (Exception e) {
			return Uploader.ERR_CONTAINER;
		}
		NodeList names = index.getElementsByTagName("Dateiname");
		for (int i = 0; i < names.getLength(); i++) {
			if (!files.containsKey(names.item(i).getTextContent().trim())) {
				return Uploader.ERR_CONTAINER;
			}
		}
		Element sds = (Element) index.getElementsByTagName("SDS").item(0);
		try {
			parse(files.get(sds.getElementsByTagName("Dateiname").item(0).getTextContent().trim()));
		} catch (Exception e) {
			return Uploader.ERR_BAD_SDS;
		}
		return 0;
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** Legt Container und Protokollangaben ab; liefert die neue Transaktionsnummer. */
	private int keep(byte[] zip, byte[] digest, int submitter, int municipality, long registerNr) throws Exception {
		String[] kept = store.list((dir, name) -> name.endsWith(".zip"));
		int number = 100001 + (kept == null ? 0 : kept.length);
		String name = number + "_" + registerNr;
		Files.write(new File(store, name + ".zip").toPath(), zip);
		// Prüfsumme des Protokolls: wie das Programm (SystemTools.computeHash) SHA-1 über die SHA-1 des Containers
		String protocolHash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(digest));
		Files.write(new File(store, name + ".txt").toPath(), List.of("Transaktionsnummer=" + number,
				"Einreicher=" + submitter, "GemeindeNr=" + municipality, "RegisterNr=" + registerNr,
				"Empfangen=" + new java.util.Date(), "SHA1=" + HexFormat.of().formatHex(digest),
				"Pruefsumme=" + protocolHash), StandardCharsets.UTF_8);
		return number;
	}
}
