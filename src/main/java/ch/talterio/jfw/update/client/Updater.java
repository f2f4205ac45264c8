package ch.talterio.jfw.update.client;

import ch.talterio.jfw.UserPreferences;

import org.apache.log4j.Logger;

/**
 * Holt und installiert ein Programm-Update von der Adresse {@code update.url} der Konfiguration.
 * Vorerst nur die Schnittstelle: der Ablauf folgt mit dem Update-Issue.
 */
public final class Updater {

	private static final Logger logger = Logger.getLogger("jfw.Updater");

	private Updater() {
	}

	/**
	 * @param configFileName Konfigurationsdatei des Programms
	 * @param interactive mit Rückfragen und Meldungen an den Benutzer
	 */
	public static void start(String configFileName, boolean interactive) {
		// Ablauf folgt mit dem Update-Issue
		logger.info("Programm-Update (" + configFileName + ", interaktiv " + interactive + "): "
				+ UserPreferences.getInstance().getString("update.url"));
	}
}
