/*
 * Runs the electronic submission end to end against an EFiscServer on a free local port, which
 * stores each received container as a zip file in a temporary directory. Each test creates and
 * saves a declaration, opens the upload wizard, types a passcode into the three segments of a
 * TripleHexField and waits for the one result message. The first test inspects the stored
 * container, the saved transaction number, the PDFs and the cancel questions; the second drives
 * each error answer. The server URL preference is shared: it is set before all tests, and restored
 * after the test that points it elsewhere.
 */
package ch.talterio.jastine.pub.tg.nat.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talterio.actions.UploadAction;
import ch.talterio.efisc.stub.EFiscServer;
import ch.talterio.hexinput.TripleHexField;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.tg.nat.ProgramStartTest;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jastine.pub.tg.nat.form.TaxFormData;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.testutil.DialogCloser;
import ch.talterio.testutil.Program;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Übermitteln: Assistent, Uploader und jede Antwort des eFisc-Servers (Stand-in auf localhost im Test). */
class UploadTest {

	static File store;
	static String url;

	static int freePort() throws Exception {
		// Returns the port given to a socket opened on port 0, after closing it. It is used for
		// the server and for a URL where nothing listens.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@BeforeAll
	static void startServerAndProgram() throws Exception {
		int port = freePort();
		store = Files.createTempDirectory("efisc-store").toFile();
		// The first test looks for the received containers in this directory.
		System.setProperty("efisc.store", store.getPath());
		EFiscServer.start(port);
		Program.start();
		url = "http://localhost:" + port + "/efisc/TaxDeclaration";
		UserPreferences.getInstance().put(Uploader.URL_PROPERTY, url);
	}

	/** Datei > Neu mit Register-Nr. und Geburtsdatum, speichern, Datei > Elektronisch übermitteln. */
	static UploadDialog newDeclarationToUpload(String regNr, String birthDate) throws Exception {
		// The name "Upload" plus the register number gives each test its own declaration; the
		// second test reuses that name for a file of its own.
		ProgramStartTest.newDeclaration("Upload" + regNr, regNr, birthDate);
		Program.onEdt(() -> {
			// Saving first gives the declaration a file, into which the transaction number is
			// later written.
			Start.getInstance().saveDocument(Start.getInstance().getCurrentDocument());
		});
		Program.perform(UploadAction.class);
		return Program.waitFor(UploadDialog.class);
	}

	/** Passcode eingeben, "Übermittlung starten", die Meldung des Ergebnisses abwarten (und schliessen). */
	static String upload(UploadDialog wizard, String passcode) throws Exception {
		UploadStep1Panel step = (UploadStep1Panel) wizard.steps.get(0);
		try (DialogCloser closer = new DialogCloser()) {
			Program.onEdt(() -> {
				try {
					// The passcode is split at "-" and each part goes into one of the three text
					// segments: "1A2B-3C4D-5E6F" gives 1A2B, 3C4D, 5E6F.
					List<JTextComponent> segments = Program.all((TripleHexField) Program.field(step, "passwordField"), JTextComponent.class);
					for (int i = 0; i < 3; i++) {
						segments.get(i).setText(passcode.split("-")[i]);
					}
					((AbstractButton) Program.field(step, "uploadButton")).doClick();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// Polls up to 1200 times 50 ms, about 60 seconds, until a message exists and the
			// wizard's glass pane is hidden.
			for (int i = 0; i < 1200 && (closer.getMessages().isEmpty() || wizard.getGlassPane().isVisible()); i++) {
				Thread.sleep(50);
			}
			Program.idle();
			// Exactly one result message is expected, and its text is returned.
			assertEquals(1, closer.getMessages().size(), closer.getMessages().toString());
			return closer.getMessages().get(0);
		}
	}

	/** Abbrechen drücken; Rückfragen mit answer beantworten; liefert die Rückfragen. */
	static List<String> cancel(UploadDialog wizard, int answer) throws Exception {
		// Every question raised while cancelling gets the given answer.
		try (DialogCloser closer = new DialogCloser().answer(answer)) {
			SwingUtilities.invokeLater(() -> wizard.getCancelButton().doClick());
			// Stops once a question appears or the wizard closes, after at most about 5 seconds.
			// An empty result means it closed without asking.
			for (int i = 0; i < 100 && closer.getMessages().isEmpty() && wizard.isShowing(); i++) {
				Thread.sleep(50);
			}
			Program.idle();
			return closer.getMessages();
		}
	}

	@Test
	void uploadStoresTransactionNumberWritesBothPdfsAndAsksBeforeCancel() throws Exception {
		UploadDialog wizard = newDeclarationToUpload("1234567", "15.01.1970");
		assertFalse(wizard.getForwardButton().isEnabled());

		String message = upload(wizard, "1A2B-3C4D-5E6F");

		String[] kept = store.list((dir, name) -> name.endsWith("_1234567.zip"));
		assertEquals(1, kept.length);
		// The transaction number is the prefix before the first underscore: a stored name
		// N_1234567.zip gives N.
		String number = kept[0].substring(0, kept[0].indexOf('_'));
		assertEquals(number, new TaxFormData(AppContext.getInstance().getTaxDocument()).getTransactionNumber());
		File file = Start.getInstance().getCurrentDocument().getFile();
		// The saved file must hold the number as the text of an element, between ">" and "<".
		assertTrue(Files.readString(file.toPath()).contains(">" + number + "<"), "Transaktionsnummer gespeichert");
		File pdf = wizard.getUploader().getPdfFile();
		assertTrue(message.contains(pdf.getAbsolutePath()), message);
		assertTrue(pdf.isFile() && new File(Uploader.getPdfPath()).isFile(), "Steuererklärung und Protokoll als PDF");
		// The declaration PDF lies in the same directory as the declaration file.
		assertEquals(file.getParentFile(), pdf.getParentFile());

		// der Container: index.xml gültig nach eFisc_Files_2013.xsd, die SDS-Datei darin lesbar
		Map<String, byte[]> files = new HashMap<>();
		// Every zip entry is read into memory, keyed by its name.
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(new File(store, kept[0]).toPath()))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				files.put(entry.getName(), in.readAllBytes());
			}
		}
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(EFiscContainerBuilder.class.getResource("eFisc_Files_2013.xsd")).newValidator()
				.validate(new StreamSource(new ByteArrayInputStream(files.get("index.xml"))));
		// The text of the first SDS element in index.xml names another entry of the zip, which
		// must parse as XML.
		String sds = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(files.get("index.xml")))
				.getElementsByTagName("SDS").item(0).getTextContent().trim();
		assertNotNull(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(files.get(sds))));

		// nach der Übermittlung: weiter zum Druck; Abbrechen fragt zuerst
		assertTrue(wizard.getForwardButton().isEnabled());
		// No keeps the wizard open after its one question.
		assertEquals(1, cancel(wizard, JOptionPane.NO_OPTION).size());
		assertTrue(wizard.isShowing());
		Program.onEdt(() -> wizard.getForwardButton().doClick());
		assertTrue(wizard.currentStep instanceof PrintStepPanel);
		assertFalse(wizard.getForwardButton().isEnabled(), "erst nach dem Druck weiter");
		// Yes closes the wizard after one question.
		assertEquals(1, cancel(wizard, JOptionPane.YES_OPTION).size());
		Program.waitGone(UploadDialog.class);

		// eine zweite Übermittlung in derselben Sitzung erzeugt die PDFs wieder
		Program.perform(UploadAction.class);
		UploadDialog again = Program.waitFor(UploadDialog.class);
		// The same message means the same PDF path, so a second upload in one session writes the
		// PDFs again.
		assertEquals(message, upload(again, "1A2B-3C4D-5E6F"));
		cancel(again, JOptionPane.YES_OPTION);
		Program.waitGone(UploadDialog.class);
	}

	@Test
	void everyErrorAnswerReachesTheUserAsItsMessage() throws Exception {
		UploadDialog wizard = newDeclarationToUpload("7654321", "31.12.1985");
		Messages m = Messages.getInstance();

		// unterwegs verfälschte Prüfsumme
		EFiscContainerBuilder container = new EFiscContainerBuilder();
		container.create();
		// Flipping the lowest bit of the first digest byte makes the checksum wrong. The container
		// goes into the Uploader's private declarationData field by reflection, so the upload
		// sends it.
		container.getDigest()[0] ^= 1;
		java.lang.reflect.Field data = Uploader.class.getDeclaredField("declarationData");
		data.setAccessible(true);
		data.set(wizard.getUploader(), container);
		assertEquals(m.getText("upload.response.hash"), upload(wizard, "ABCD-EF01-2345"));

		// A URL on a free port where nothing listens. The expected text names the Extras menu and
		// its Optionen item.
		UserPreferences.getInstance().put(Uploader.URL_PROPERTY, "http://localhost:" + freePort() + "/efisc/TaxDeclaration");
		try {
			assertEquals(m.format("upload.error.noconnection", m.getText("_menuExtras"), m.getText("_menuItemOptionen")),
					upload(wizard, "ABCD-EF01-2345"));
		} finally {
			UserPreferences.getInstance().put(Uploader.URL_PROPERTY, url);
		}

		File own = new File("Upload7654321"); // Datei des Benutzers, benannt wie der Steuerpflichtige
		own.deleteOnExit();
		Files.writeString(own.toPath(), "eigene Datei");
		// Three uploads with a wrong last segment, 2346, each get the auth answer.
		for (int i = 0; i < 3; i++) {
			assertEquals(m.getText("upload.response.auth"), upload(wizard, "ABCD-EF01-2346"));
		}
		// The user's own file with the taxpayer's name must still exist after the failed uploads,
		// so delete must succeed here.
		assertTrue(own.delete(), "nur eine temporäre Datei dieses Namens wird gelöscht");
		// The fourth attempt gets the locked answer even with the right passcode.
		assertEquals(m.getText("upload.response.locked"), upload(wizard, "ABCD-EF01-2345"), "nach 3 Fehlversuchen gesperrt");

		String number = new TaxFormData(AppContext.getInstance().getTaxDocument()).getTransactionNumber();
		// After only failures, no transaction number is stored and forward stays disabled.
		assertTrue(number == null || number.isEmpty(), number);
		assertFalse(wizard.getForwardButton().isEnabled());
		assertTrue(cancel(wizard, JOptionPane.YES_OPTION).isEmpty(), "ohne Übermittlung keine Rückfrage");
		Program.waitGone(UploadDialog.class);
	}
}
