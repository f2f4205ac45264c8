package ch.talterio.jfw.ui;

import javax.swing.JFileChooser;

/**
 * Dateiauswahl, die im angegebenen Verzeichnis beginnt.
 */
public class FileChooser extends JFileChooser {

	/** @param directory Startverzeichnis; leer, fehlend oder null: das Standardverzeichnis */
	public FileChooser(String directory) {
		super(directory);
	}
}
