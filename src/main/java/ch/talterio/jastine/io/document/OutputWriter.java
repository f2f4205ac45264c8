package ch.talterio.jastine.io.document;

import ch.talterio.jastine.io.ModelSerializer;
import ch.talterio.jastine.io.PluginFactory;
import ch.talterio.jastine.io.files.FileExporter;
import ch.talterio.jastine.persist.history.FileHistory;
import ch.talterio.jastine.pub.config.Settings;
import ch.talterio.jastine.pub.tg.nat.dialogs.PasswordInputDialog;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.Version;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.ui.FileChooser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Öffnet, speichert und löscht die Dateien der Steuererklärungen und sichert das aktive Dokument
 * automatisch: alle N Minuten (bei Änderungen) in den Ordner "backup" des Einstellungsverzeichnisses,
 * je Dokument die letzten Generationen als "Name.1.bak" (neueste), "Name.2.bak" ….
 * Der Zustand der Sicherung ist allen OutputWritern gemeinsam.
 */
public class OutputWriter {

	private static final Logger logger = Logger.getLogger("jastine.io.document.OutputWriter");

	/** Attribut der Wurzel mit dem Passwort-Hash (hex) */
	public static final String PASSWORD_ATTRIBUTE = "password";
	/** Sicherungsname eines nie gespeicherten Dokuments */
	private static final String UNNAMED = "unbenannt";
	/**
	 * A backup file name is owner name, generation and ".bak", so "Steuer.2.bak" yields owner
	 * "Steuer". The greedy group keeps inner dots: "a.b.1.bak" yields "a.b".
	 */
	private static final Pattern BACKUP = Pattern.compile("(.*)\\.\\d+\\.bak");

	/**
	 * Static, so all writers share one active document, one timer and the backup settings.
	 */
	private static OutputDocument active;
	private static Timer timer;
	/** Minuten zwischen den Sicherungen; null: aus den Einstellungen */
	private static Integer interval;
	/**
	 * A value below 1 turns backups off.
	 */
	private static int generations = 3;

	private final FileExporter exporter;

	public OutputWriter(FileExporter exporter) {
		this.exporter = exporter;
	}

	/** Öffnet die Datei des Dokuments (ohne Datei: Auswahl im Ablageverzeichnis); false bei Abbruch oder Fehler. */
	public boolean open(OutputDocument doc) {
		// The file is taken over and listed among recent files only after it has loaded.
		File file = doc.getFile() != null ? doc.getFile() : chooseFile(false, null);
		if (file == null || !load(doc, file)) {
			return false;
		}
		doc.setFile(file);
		FileHistory.add(file);
		return true;
	}

	/** Speichert das Dokument; beim ersten Mal unter dem Namen des Exporters im Ablageverzeichnis. */
	public boolean save(OutputDocument doc) {
		File file = doc.getFile();
		if (file == null) {
			file = exporter.buildFile(doc);
			// The storage directory may not exist yet on a first save.
			file.getParentFile().mkdirs();
		}
		return store(doc, file);
	}

	/** Speichern unter: speichert das Dokument unter einem Namen, den der Benutzer wählt. */
	public boolean saveAs(OutputDocument doc) {
		File file = chooseFile(true, doc.getFile());
		return file != null && store(doc, file);
	}

	/**
	 * Bietet vor einem neuen Dokument die neueste Sicherung an (nur wenn kein Dokument aktiv ist).
	 * @return 0 = Dokument aus der Sicherung gefüllt, 1 = neues leeres Dokument, 2 = abgebrochen
	 */
	public int offerBackup(OutputDocument doc) {
		// Offered only while no document is active, and then it is the newest backup of any
		// document.
		File backup = active == null ? getLatestBackup(null) : null;
		if (backup == null) {
			return 1;
		}
		int answer = MessageDialogs.showConfirmDialog(null, "_BackupWiederherstellen",
				new Object[] { DateFormat.getDateTimeInstance().format(new Date(backup.lastModified())) },
				JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer == JOptionPane.NO_OPTION) {
			// Declining the restore deletes all backups, not just the one offered.
			reset();
			return 1;
		}
		// Cancel, closing the dialog and a failed load all count as an abort.
		if (answer != JOptionPane.YES_OPTION || !load(doc, backup)) {
			return 2;
		}
		// die Sicherungen gehen an das wiederhergestellte (ungespeicherte) Dokument über
		deleteBackups(backupName(backup));
		doc.getModel().setChanged();
		// Marked dirty so the next backup run writes the restored content again, under the
		// document's own name.
		doc.getModel().setDirty(true);
		return 0;
	}

	/** Löscht nach Rückfrage die Datei des Dokuments (ohne Datei: Auswahl) samt ihren Sicherungen. */
	public boolean delete(OutputDocument doc) {
		File file = doc.getFile() != null ? doc.getFile() : chooseFile(false, null);
		if (file == null || MessageDialogs.showConfirmDialog(null, "_DateiLoeschenFrage", new Object[] { file.getName() },
				JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return false;
		}
		// Backups are found by the file's name without its extension and are removed before the
		// file itself.
		deleteBackups(nameOf(file));
		if (!file.delete()) {
			MessageDialogs.showError("_ProgramName", "_DateiLoeschenFehler", file.getAbsolutePath());
			return false;
		}
		return true;
	}

	/** Macht das Dokument zum automatisch gesicherten (ungesicherte Änderungen werden gleich gesichert). */
	public void activate(OutputDocument doc) {
		active = doc;
		restartTimer();
		// Writes a first backup at once if the document already has changes.
		backup();
	}

	/** Beendet die Sicherung des Dokuments und löscht seine Sicherungen. */
	public void deactivate(OutputDocument doc) {
		if (doc == active) {
			active = null;
			restartTimer();
			// Only the active document stops the timer, and its backups go with it.
			deleteBackups(nameOf(doc.getFile()));
		}
	}

	/** Minuten zwischen den Sicherungen (0 = keine). */
	public void setInterval(Integer minutes) {
		// null falls back to the user preference on the next timer start.
		interval = minutes;
		restartTimer();
	}

	/** Anzahl aufbewahrter Sicherungen je Dokument. */
	public void initBackups(Integer count) {
		generations = count;
		backupDir().mkdirs();
	}

	/** Neueste Sicherung des Dokuments (null: irgendeines Dokuments); null, wenn es keine gibt. */
	public File getLatestBackup(OutputDocument doc) {
		File latest = null;
		// Compared by modification time across all generations.
		for (File file : backups(doc == null ? null : nameOf(doc.getFile()))) {
			if (latest == null || file.lastModified() > latest.lastModified()) {
				latest = file;
			}
		}
		return latest;
	}

	/** Löscht alle Sicherungen. */
	public void reset() {
		deleteBackups(null);
	}

	/** Der Serializer, mit dem Dateien geschrieben werden (toDocument(model) für den XML-Export). */
	public ModelSerializer getXmlWriter() {
		return PluginFactory.getSerializer(null);
	}

	private boolean store(OutputDocument doc, File file) {
		if (doc.isReadOnly()) {
			// Read-only documents are not written, and no message is shown.
			return false;
		}
		try {
			writeXml(doc, file);
		} catch (Exception e) {
			logger.error("Datei nicht gespeichert: " + file, e);
			MessageDialogs.showError("_ProgramName", "_DateiSpeichernFehler", file.getAbsolutePath());
			return false;
		}
		// Backups under the previous name (for a first save, those of the unnamed document) go,
		// because the file now holds the changes.
		deleteBackups(nameOf(doc.getFile()));
		doc.setFile(file);
		// Clean and unchanged, so the timer makes no backup until the next edit.
		doc.getModel().setDirty(false);
		doc.getModel().clearChanged();
		FileHistory.add(file);
		return true;
	}

	private static void writeXml(OutputDocument doc, File file) throws Exception {
		Document xml = PluginFactory.getSerializer(null).serialize(doc.getModel());
		if (doc.getPasswordHash() != null) {
			// The hash is written as hex on the root; load reads it back with parseHex.
			xml.getDocumentElement().setAttribute(PASSWORD_ATTRIBUTE, HexFormat.of().formatHex(doc.getPasswordHash()));
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// The stream is closed even when the transform fails.
		try (OutputStream out = new FileOutputStream(file)) {
			transformer.transform(new DOMSource(xml), new StreamResult(out));
		}
	}

	/** Liest die Datei ins Dokument; ein geschütztes Dokument verlangt das Passwort. */
	private boolean load(OutputDocument doc, File file) {
		try {
			Element root = newParserFactory().newDocumentBuilder().parse(file).getDocumentElement();
			byte[] hash = root.hasAttribute(PASSWORD_ATTRIBUTE)
					? HexFormat.of().parseHex(root.getAttribute(PASSWORD_ATTRIBUTE)) : null;
			if (hash != null) {
				// der Dialog setzt den Hash des eingegebenen Passworts beim Dokument
				doc.setPasswordHash(null);
				if (new PasswordInputDialog(frame(), doc).showDialog() != BaseDialog.OK) {
					return false;
				}
				if (!Arrays.equals(hash, doc.getPasswordHash())) {
					doc.setPasswordHash(null);
					MessageDialogs.showError("_ProgramName", "_FalschesPasswort");
					return false;
				}
			}
			String version = root.getAttribute(ModelSerializer.VERSION_ATTRIBUTE);
			// getAttribute returns "" when the attribute is absent, and then the serializer
			// without a version (null) is used.
			ModelSerializer serializer = PluginFactory.getSerializer(version.isEmpty() ? null : new Version(version));
			doc.setModel(serializer.deserialize(root.getOwnerDocument(), doc.getModelFactory().createModel()));
			// The hash stays with the document, so saving it again keeps the protection.
			doc.setPasswordHash(hash);
			return true;
		} catch (Exception e) {
			logger.error("Datei nicht lesbar: " + file, e);
			MessageDialogs.showError("_ProgramName", "_DateiOeffnenFehler", file.getAbsolutePath());
			return false;
		}
	}

	/** Parser für Dateien, die auch von anderen kommen: ohne externe Entitäten und DTDs. */
	public static DocumentBuilderFactory newParserFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// setFeature throws ParserConfigurationException if a feature is unsupported, so callers
		// get a failure rather than a parser without these settings.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}

	private File chooseFile(boolean save, File selected) {
		File dir = exporter.getSaveDirectory();
		dir.mkdirs();
		FileChooser chooser = new FileChooser(dir.getPath());
		chooser.setFileFilter(new FileNameExtensionFilter(exporter.getFileTypeDescription(), exporter.getExtension()));
		if (selected != null) {
			chooser.setSelectedFile(selected);
		}
		int result = save ? chooser.showSaveDialog(frame()) : chooser.showOpenDialog(frame());
		if (result != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		String extension = "." + exporter.getExtension();
		// The extension is appended only when saving, because the typed name may lack it.
		if (save && !file.getName().endsWith(extension)) {
			file = new File(file.getPath() + extension);
		}
		// There is no overwrite question when the chosen file is the document's own file.
		if (save && file.exists() && !file.equals(selected)
				&& MessageDialogs.showConfirmDialog(null, "_DateiUeberschreiben", new Object[] { file.getName() },
						JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return null;
		}
		return file;
	}

	private static JFrame frame() {
		return JfwApplication.current == null ? null : JfwApplication.current.getMainWindow();
	}

	// -- automatische Sicherung

	private static void restartTimer() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		Integer minutes = interval != null ? interval : UserPreferences.getInstance().getInteger(Settings.AUTOSAVE_INTERVAL);
		// No timer runs without an active document, or with a missing or non-positive interval.
		if (active != null && minutes != null && minutes > 0) {
			// A Swing Timer fires repeatedly on the EDT; 5 minutes give a period of 300000 ms.
			timer = new Timer(minutes * 60000, e -> backup());
			timer.start();
		}
	}

	/** Sichert das aktive Dokument, wenn es seit der letzten Sicherung geändert wurde. */
	private static void backup() {
		OutputDocument doc = active;
		// Only changed documents are backed up, and a successful backup clears dirty.
		if (doc == null || generations < 1 || !doc.getModel().isDirty()) {
			return;
		}
		String name = nameOf(doc.getFile());
		backupDir().mkdirs();
		// Rotation runs from the oldest: with 3 generations, .2 moves to .3 and .1 to .2, then the
		// new copy becomes .1. The target is deleted first because renameTo may fail onto an
		// existing file.
		for (int n = generations; n > 1; n--) {
			File older = backupFile(name, n - 1);
			if (older.exists()) {
				backupFile(name, n).delete();
				older.renameTo(backupFile(name, n));
			}
		}
		try {
			writeXml(doc, backupFile(name, 1));
			// On failure dirty stays set, so the next timer tick tries again.
			doc.getModel().setDirty(false);
		} catch (Exception e) {
			logger.error("Sicherung fehlgeschlagen", e);
		}
	}

	/** Ordner der Sicherungen im Einstellungsverzeichnis des Programms (dort liegt auch das Log). */
	private static File backupDir() {
		// Next to the log file while the application runs, otherwise in the user settings
		// directory.
		String dir = JfwApplication.current == null ? SystemTools.getUserSettingsDir()
				: new File(JfwApplication.current.getLogFilePath()).getParent();
		return new File(dir, "backup");
	}

	private static File backupFile(String name, int generation) {
		return new File(backupDir(), name + "." + generation + ".bak");
	}

	/** Name der Datei ohne Endung; UNNAMED für ein nie gespeichertes Dokument. */
	private static String nameOf(File file) {
		if (file == null) {
			return UNNAMED;
		}
		String name = file.getName();
		// Only the last extension is removed: "a.b.tax" gives "a.b". A name whose only dot leads
		// (".x") is kept whole.
		return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	private static String backupName(File backup) {
		Matcher matcher = BACKUP.matcher(backup.getName());
		return matcher.matches() ? matcher.group(1) : null;
	}

	/** Sicherungen des Dokuments name (null: alle). */
	private static List<File> backups(String name) {
		List<File> list = new ArrayList<>();
		File[] files = backupDir().listFiles();
		// listFiles returns null when the directory is missing, which counts as no backups.
		for (File file : files == null ? new File[0] : files) {
			String owner = backupName(file);
			// Files that do not match the backup pattern are ignored.
			if (owner != null && (name == null || name.equals(owner))) {
				list.add(file);
			}
		}
		return list;
	}

	private static void deleteBackups(String name) {
		for (File file : backups(name)) {
			// Deletion failures are ignored.
			file.delete();
		}
	}
}
