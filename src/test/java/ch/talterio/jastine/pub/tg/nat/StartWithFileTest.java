/*
 * Saves a declaration to a .fisc13 file, then starts the program with that file's path as its
 * argument. It checks that the file opens on its first page, and that exit, closing the window and
 * returning to the start dialog all ask about unsaved changes. The tests share one program and run
 * in @Order sequence. Test 1 needs the unchanged file; test 2 leaves the document changed but
 * open; test 3 finally drops it by answering No.
 */
package ch.talterio.jastine.pub.tg.nat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talterio.actions.ExitAction;
import ch.talterio.actions.StartDialogAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.io.document.OutputDocument;
import ch.talterio.jastine.io.document.OutputWriter;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.pub.tg.nat.form.TaxFormData;
import ch.talterio.jastine.pub.tg.nat.persistence.FiscFileExporter;
import ch.talterio.testutil.DialogCloser;
import ch.talterio.testutil.Program;
import ch.talterio.testutil.TestApp;

import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Start mit einer .fisc13-Datei als Argument; Beenden und Startdialog fragen nach ungespeicherten Änderungen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartWithFileTest {

	static File file;
	static Start start;

	@BeforeAll
	static void startWithSavedDeclaration() throws Exception {
		// Prepares the application, so that a document can be built and saved before any program
		// window exists.
		TestApp.start();
		OutputDocument doc = new OutputDocument(false);
		TaxFormData data = new TaxFormData(doc.getFormData());
		data.setName("Datei");
		data.setFirstName("Hans");
		data.setCity("Frauenfeld");
		((ValueElement) doc.getModel().get("HA2_NLohn")).setValue(85000);
		// save reports success and gives the document its file, which the program is then started
		// with.
		assertTrue(new OutputWriter(new FiscFileExporter()).save(doc));
		file = doc.getFile();
		start = Program.start(file.getAbsolutePath());
		Program.idle();
	}

	@Test
	@Order(1)
	void fileArgumentOpensTheDeclarationOnItsFirstPage() throws Exception {
		assertTrue(Program.onEdt(() -> start.getMainFrame().isShowing()));
		assertEquals(file, start.getCurrentDocument().getFile());
		assertEquals("HA", AppContext.getInstance().getCurrentEntry().getFormType().getCode());
		assertEquals(1, AppContext.getInstance().getCurrentPage().getPageNumber());
		// Delta 0, so the wage must come back exactly as 85000.
		assertEquals(85000, AppContext.getInstance().getDataModel().get("HA2_NLohn").getNumber(), 0);
		assertEquals("Datei", new TaxFormData(AppContext.getInstance().getTaxDocument()).getName());
		// A file that was just opened counts as unchanged.
		assertFalse(AppContext.getInstance().getDataModel().hasChanged());
	}

	@Test
	@Order(2)
	void exitAndWindowCloseAskToSaveChangesAndCancelKeepsTheProgram() throws Exception {
		change();
		// Cancel answers the save question both times, so the program must keep running with the
		// changed document.
		try (DialogCloser closer = new DialogCloser().answer(JOptionPane.CANCEL_OPTION)) {
			Program.perform(ExitAction.class);
			ProgramStartTest.waitMessages(closer, 1);
			// The window-closing event is queued, so the test thread is free to wait for the
			// question it raises.
			SwingUtilities.invokeLater(() -> start.getMainFrame().dispatchEvent(
					new WindowEvent(start.getMainFrame(), WindowEvent.WINDOW_CLOSING)));
			ProgramStartTest.waitMessages(closer, 2);
			// Only the first question's text is checked for "speichern".
			assertTrue(closer.getMessages().get(0).contains("speichern"), closer.getMessages().toString());
		}
		assertTrue(Program.onEdt(() -> start.getMainFrame().isShowing()));
		assertTrue(AppContext.getInstance().getDataModel().hasChanged());
		assertEquals(file, start.getCurrentDocument().getFile());
	}

	@Test
	@Order(3)
	void startDialogAsksToSaveThenReturnsToStartScreen() throws Exception {
		change();
		// Cancel must leave the declaration open on form HA.
		try (DialogCloser closer = new DialogCloser().answer(JOptionPane.CANCEL_OPTION)) {
			Program.perform(StartDialogAction.class);
			ProgramStartTest.waitMessages(closer, 1);
		}
		assertEquals("HA", AppContext.getInstance().getCurrentEntry().getFormType().getCode());
		// No discards the changes without saving and returns to the start screen, which leaves no
		// document and no page.
		try (DialogCloser closer = new DialogCloser().answer(JOptionPane.NO_OPTION)) {
			Program.perform(StartDialogAction.class);
			ProgramStartTest.waitMessages(closer, 1);
		}
		Program.idle();
		assertNull(start.getCurrentDocument());
		assertNull(AppContext.getInstance().getCurrentPage());
		MainWindow frame = start.getMainFrame();
		assertEquals(3, Program.onEdt(() -> JLayeredPane.getLayer(frame.getDetailPanel())), "Startbildschirm zuoberst");
	}

	/** Ändert einen Wert der Erklärung. */
	private static void change() throws Exception {
		((ValueElement) AppContext.getInstance().getDataModel().get("HA2_NRente")).setValue(1000);
		// Guards that the setValue above really marks the model as changed; each test depends on
		// that.
		assertTrue(AppContext.getInstance().getDataModel().hasChanged());
	}
}
