/*
 * Derives the default save file and the window title of a tax document from the name, first name
 * and city in its form data. The file lives in the directory stored under the "_SaveDir"
 * preference and carries the "fisc13" extension. buildTitleOrEmpty falls back to "" when the
 * document or any of the three values is null; the other two methods concatenate without checks.
 */
package ch.talterio.jastine.pub.tg.nat.persistence;

import ch.talterio.jastine.io.files.FileExporter;
import ch.talterio.jastine.io.document.OutputDocument;
import ch.talterio.jastine.pub.tg.nat.form.TaxFormData;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.UserPreferences;

import java.io.File;

public class FiscFileExporter extends FileExporter {
	public File buildFile(OutputDocument doc) {
		TaxFormData data = new TaxFormData(doc.getFormData());
		// The characters \ / : * ? " < > | are replaced by "_". For example, name "X", first name
		// "Y" and city "Z:W" give "X Y, Z_W.fisc13". A null value appears as "null" through string
		// concatenation.
		File file = new File(getSaveDirectory(), (data.getName() + " " + data.getFirstName() + ", " + data.getCity()).replaceAll("[\\\\/:*?\"<>|]", "_") + "." + getExtension());
		return file;
	}

	public String getExtension() {
		return "fisc13";
	}

	public String getFileTypeDescription() {
		return Messages.getInstance().format("_DateitypBeschreibung", new Object[] { "Fisc" });
	}

	public File getSaveDirectory() {
		return new File(UserPreferences.getInstance().getString("_SaveDir"));
	}

	public String buildTitle(OutputDocument doc) {
		TaxFormData data = new TaxFormData(doc.getFormData());
		return data.getName() + " " + data.getFirstName() + ", " + data.getCity();
	}

	/**
	 * Returns "" for a null document or when any of the three fields is null, so the result is
	 * either the full title or empty.
	 */
	public String buildTitleOrEmpty(OutputDocument doc) {
		if(doc != null) {
			TaxFormData data = new TaxFormData(doc.getFormData());
			if(data.getName() != null && data.getFirstName() != null && data.getCity() != null) {
				return data.getName() + " " + data.getFirstName() + ", " + data.getCity();
			}
		}
		return "";
	}
}
