/*
 * Tests the .fisc13 file through OutputWriter with a FiscFileExporter, with no program window.
 * Save and reopen keep the values and a child row. A password-protected file opens only with the
 * right password. A validation error stored in the file comes back on open. The backup left by a
 * session that halts is offered for a new document. filled builds the document every test uses,
 * and main is the crashing session, run in a separate JVM.
 */
package ch.talterio.jastine.pub.tg.nat.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talterio.jastine.io.document.OutputDocument;
import ch.talterio.jastine.io.document.OutputWriter;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.pub.tg.nat.form.TaxFormData;
import ch.talterio.jfw.security.PasswordHash;
import ch.talterio.testutil.DialogCloser;
import ch.talterio.testutil.TestApp;
import ch.talterio.validation.core.ValidationError;
import ch.talterio.validation.core.Validator;

import java.io.File;
import java.text.SimpleDateFormat;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Die Datei .fisc13: speichern, öffnen, Passwort, Sicherungen, gespeicherte Prüffehler. */
class DeclarationFileTest {

	@BeforeAll
	static void start() throws Exception {
		TestApp.start();
	}

	/**
	 * Fills name, first name, city, birth date, civil status code 2 and one child with only a
	 * first name. The street stays empty, which the error test relies on.
	 */
	static OutputDocument filled(String name) throws Exception {
		OutputDocument doc = new OutputDocument(false);
		TaxFormData data = new TaxFormData(doc.getFormData());
		data.setName(name);
		data.setFirstName("Hans");
		data.setCity("Frauenfeld");
		data.setBirthDate(new SimpleDateFormat("dd.MM.yyyy").parse("12.03.1961"));
		data.setCivilStatusCode(2);
		TableElement kinder = (TableElement) doc.getModel().get("HA1_TblKinder");
		kinder.addRow().getField("HA1_CKindVorname").setValue("Lena");
		return doc;
	}

	@Test
	void savedDeclarationOpensWithSameValuesUnderItsName() throws Exception {
		OutputDocument doc = filled("Muster");
		OutputWriter writer = new OutputWriter(new FiscFileExporter());
		assertTrue(writer.save(doc));
		// The file name is built from name, first name and city inside TestApp.saveDir.
		assertEquals(new File(TestApp.saveDir(), "Muster Hans, Frauenfeld.fisc13"), doc.getFile());
		// Saving clears the dirty flag.
		assertFalse(doc.getModel().isDirty());

		// The document only gets the file here; open then reads it in.
		OutputDocument opened = new OutputDocument(doc.getFile(), false);
		assertTrue(writer.open(opened));
		TaxFormData data = new TaxFormData(opened.getFormData());
		assertEquals("Muster", data.getName());
		assertEquals("12.03.1961", new SimpleDateFormat("dd.MM.yyyy").format(data.getBirthDate()));
		assertEquals(2, data.getCivilStatusCode());
		TableElement kinder = (TableElement) opened.getModel().get("HA1_TblKinder");
		assertEquals(1, kinder.getRowCount());
		assertEquals("Lena", kinder.getRowAt(0).getField("HA1_CKindVorname").getText());
	}

	@Test
	void protectedFileRefusesWrongPassword() throws Exception {
		OutputDocument doc = filled("Geheim");
		PasswordHash hash = new PasswordHash();
		hash.compute("richtig");
		// Only the hash computed from "richtig" is given to the document.
		doc.setPasswordHash(hash.getHash());
		OutputWriter writer = new OutputWriter(new FiscFileExporter());
		assertTrue(writer.save(doc));

		// input supplies "falsch" as the answer to the password prompt; open must fail with a
		// message mentioning Passwort.
		try (DialogCloser closer = new DialogCloser().input("falsch")) {
			assertFalse(writer.open(new OutputDocument(doc.getFile(), false)));
			assertTrue(closer.getMessages().stream().anyMatch(m -> m.contains("Passwort")), closer.getMessages().toString());
		}
		try (DialogCloser closer = new DialogCloser().input("richtig")) {
			OutputDocument opened = new OutputDocument(doc.getFile(), false);
			assertTrue(writer.open(opened));
			assertEquals("Geheim", new TaxFormData(opened.getFormData()).getName());
		}
	}

	@Test
	void requiredFieldLeftEmptyIsAnErrorThatSurvivesSaveAndOpen() throws Exception {
		OutputDocument doc = filled("Fehler");
		// Validator is a single instance bound to one model at a time, so the model is set before
		// validate.
		Validator.getInstance().setModel(doc.getModel());
		Validator.getInstance().validate();
		ValidationError street = null;
		for (ValidationError e : Validator.getInstance().getErrors()) {
			if ("MDT_CStrasse".equals(e.getName())) {
				street = e;
			}
		}
		assertNotNull(street, "Strasse fehlt, muss ein Fehler sein");
		OutputWriter writer = new OutputWriter(new FiscFileExporter());
		assertTrue(writer.save(doc));

		Validator.getInstance().getErrors().setValid(street.getId(), false);
		OutputDocument opened = new OutputDocument(doc.getFile(), false);
		// The opened model is bound before open, so the errors that open loads belong to it.
		Validator.getInstance().setModel(opened.getModel());
		assertTrue(writer.open(opened));
		boolean found = false;
		for (ValidationError e : Validator.getInstance().getErrors()) {
			found |= e.getId() == street.getId();
		}
		assertTrue(found, "gespeicherter Fehler wieder da");
	}

	/** Eine Sitzung, die ein geändertes Dokument sichert und dann abstürzt (eigene JVM). */
	public static void main(String[] args) throws Exception {
		// args[0] is the temporary home directory that the test passes in.
		TestApp.start(new File(args[0]));
		OutputDocument doc = filled("Absturz");
		// activate leaves the backup that the later session finds.
		new OutputWriter(new FiscFileExporter()).activate(doc);
		// halt ends the JVM at once, without normal shutdown, with exit code 0, which the test
		// checks.
		Runtime.getRuntime().halt(0);
	}

	@Test
	void newDocumentOffersTheBackupOfACrashedSession() throws Exception {
		File home = java.nio.file.Files.createTempDirectory("fisc-crash").toFile();
		// Same java executable and class path; runs main of this class with the temporary home.
		Process crashed = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), DeclarationFileTest.class.getName(), home.getPath())
				.inheritIO().start();
		assertEquals(0, crashed.waitFor());
		// start returns the home in use before, which the finally block restores for the other
		// tests.
		File before = TestApp.start();
		try {
			OutputWriter writer = new OutputWriter(new FiscFileExporter());
			// The usual home has no backup, so offerBackup returns 1.
			assertEquals(1, writer.offerBackup(new OutputDocument(false)), "ohne Sicherung: neues Dokument");
			TestApp.start(home);
			// Yes accepts the offered backup. offerBackup returns 0 and fills the document with
			// the crashed session's data.
			try (DialogCloser closer = new DialogCloser().answer(JOptionPane.YES_OPTION)) {
				OutputDocument doc = new OutputDocument(false);
				assertEquals(0, writer.offerBackup(doc));
				assertEquals("Absturz", new TaxFormData(doc.getFormData()).getName());
			}
		} finally {
			TestApp.start(before);
		}
	}
}
