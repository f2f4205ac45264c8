package ch.talterio.jastine.io.document;

import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.ModelFactory;

import java.io.File;

/**
 * Eine Steuererklärung als Dokument: Datei (null, solange nie gespeichert), Datenmodell
 * (beim ersten Zugriff leer aus der ModelFactory erzeugt) und Passwort-Hash (null = ungeschützt).
 */
public class OutputDocument {

	private final boolean readOnly;
	private File file;
	private DataModel model;
	private byte[] passwordHash;
	private ModelFactory modelFactory = ModelFactory.getInstance();

	/** @param readOnly true: das Dokument wird nicht gespeichert */
	public OutputDocument(boolean readOnly) {
		this(null, readOnly);
	}

	public OutputDocument(File file, boolean readOnly) {
		this.file = file;
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/** Pfad der Datei; null: noch keine Datei. */
	public void setPath(String path) {
		file = path == null ? null : new File(path);
	}

	public DataModel getModel() {
		if (model == null) {
			model = modelFactory.createModel();
		}
		return model;
	}

	/** Die Formulardaten: dasselbe Datenmodell. */
	public DataModel getFormData() {
		return getModel();
	}

	void setModel(DataModel model) {
		this.model = model;
	}

	public ModelFactory getModelFactory() {
		return modelFactory;
	}

	public void setModelFactory(ModelFactory modelFactory) {
		this.modelFactory = modelFactory;
	}

	public byte[] getPasswordHash() {
		return passwordHash;
	}

	/** Setzt den Passwort-Hash (null hebt den Schutz auf). */
	public void setPasswordHash(byte[] passwordHash) {
		this.passwordHash = passwordHash;
	}

	/** Gibt die Daten frei. */
	public void dispose() {
		model = null;
		passwordHash = null;
	}
}
