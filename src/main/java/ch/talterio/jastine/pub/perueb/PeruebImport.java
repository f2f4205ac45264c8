package ch.talterio.jastine.pub.perueb;

import ch.talterio.convert.xml.NodeProcessor;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.io.document.OutputWriter;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.ui.FileChooser;

import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Datenübernahme aus der Steuererklärung des Vorjahres (Fisc 2012, .fisc12: XML wie .fisc13).
 * Übernommen werden die Personalien (MDT_*-Felder) und die Tabellen mit ihren Zeilen, die es in
 * beiden Jahren gibt, ins Datenmodell des aktuellen Dokuments; danach laufen die Knoten-Prozessoren
 * der Tabellen über dieselben Knoten.
 */
public class PeruebImport {

	private static final Logger logger = Logger.getLogger("jastine.pub.perueb.PeruebImport");

	/** Knoten-Prozessoren je Tabelle, nach der einfachen Übernahme ausgeführt. */
	private static final Map<String, NodeProcessor> PROCESSORS = Map.of("WV0_Tbl", new SecuritiesAdjuster());

	/** Angaben zur Übermittlung des Vorjahres gehören nicht in die neue Erklärung. */
	private static final Set<String> SKIPPED = Set.of("MDT_CTransaktionsNummer", "MDT_DTransmission",
			"MDT_CTransmissionHash");

	private File file;

	/** @param file die Vorjahresdatei; null: der Benutzer wählt sie */
	public PeruebImport(File file) {
		this.file = file;
	}

	/** Übernimmt die Daten; false, wenn keine Datei gewählt wurde oder sie nicht lesbar ist. */
	public boolean importData() {
		if (file == null && (file = chooseFile()) == null) {
			return false;
		}
		DataModel model = AppContext.getInstance().getDataModel();
		Element root;
		try {
			// Parse errors are logged and then handled like a wrong file, with the same dialog.
			root = OutputWriter.newParserFactory().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			logger.error("Vorjahresdatei nicht lesbar: " + file, e);
			root = null;
		}
		// The root must be StEDaten and its year attribute the previous year: a 2013 model needs
		// "2012".
		if (root == null || !"StEDaten".equals(root.getTagName())
				|| !String.valueOf(model.getYear() - 1).equals(root.getAttribute("year"))) {
			MessageDialogs.showError("_ProgramName", "_PeruebFehler", file.getAbsolutePath(),
					String.valueOf(model.getYear() - 1));
			return false;
		}
		copy(root, model);
		((ValueElement) model.get("MDT_BFileTax")).setValue(1);
		logger.info("Vorjahresdaten übernommen aus " + file);
		return true;
	}

	/** Kopiert Personalien und Tabellen des Knotens in den Behälter, rekursiv über die Gruppen. */
	private void copy(Element node, ElementContainer container) {
		// Tags with no matching element in the model are skipped. Value elements outside MDT_ are
		// not copied.
		for (Element child : NodeProcessor.children(node)) {
			String name = child.getTagName();
			ElementContainer target = container.get(name);
			if (target instanceof TableElement) {
				new NodeProcessor().process(child, target);
				if (PROCESSORS.containsKey(name)) {
					PROCESSORS.get(name).process(child, target);
				}
			} else if (target instanceof ValueElement) {
				if (name.startsWith("MDT_") && !SKIPPED.contains(name)) {
					((ValueElement) target).setValue(child.getTextContent());
				}
			} else if (target != null) {
				copy(child, target);
			}
		}
	}

	private static File chooseFile() {
		FileChooser chooser = new FileChooser(UserPreferences.getInstance().getString("jastine.pub.savedirvorperiode"));
		chooser.setFileFilter(new FileNameExtensionFilter(Messages.getInstance().getText("_PeruebDateityp"), "fisc12"));
		// Without a running application the dialog has no owner.
		int result = chooser.showOpenDialog(JfwApplication.current == null ? null : JfwApplication.current.getMainWindow());
		return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}
}
