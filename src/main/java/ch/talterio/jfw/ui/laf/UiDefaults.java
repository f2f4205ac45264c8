package ch.talterio.jfw.ui.laf;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Aussehen der Oberfläche: das Look and Feel des Systems (sonst Metal) und Schriften ohne Fettdruck.
 */
public class UiDefaults {

	private static final Logger LOG = Logger.getLogger("jfw.UiDefaults");

	private UiDefaults() {
	}

	/** Setzt Look and Feel und Schrift-Standards; vor dem Erzeugen der ersten Fenster aufrufen. */
	public static void install() {
		// Metal: normale statt fette Schriften in Menüs, Knöpfen und Labels
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			LOG.warn("System-Look-and-Feel nicht verfügbar, Metal bleibt", e);
		}
	}
}
