package ch.talterio.jfw.update.check;

import ch.talterio.jfw.UserPreferences;

import org.apache.log4j.Logger;

/**
 * Prüfung auf eine neuere Programmversion über die Adresse {@code update.url} der Konfiguration.
 * Vorerst nur die Schnittstelle: die eigentliche Prüfung folgt mit dem Update-Issue.
 */
public final class UpdateChecker {

	private static final Logger logger = Logger.getLogger("jfw.UpdateChecker");

	/** Ergebnis mit Rückfragen/Meldungen an den Benutzer */
	private static boolean interactive;

	private UpdateChecker() {
	}

	public static void setInteractive(boolean value) {
		interactive = value;
	}

	/**
	 * @param configFileName Konfigurationsdatei des Programms
	 * @param automatic vom Programm statt vom Benutzer ausgelöst
	 */
	public static void checkForUpdates(String configFileName, boolean automatic) {
		// Ablauf folgt mit dem Update-Issue
		logger.info("Update-Prüfung (" + configFileName + ", interaktiv " + interactive + ", automatisch "
				+ automatic + "): " + UserPreferences.getInstance().getString("update.url"));
	}
}
