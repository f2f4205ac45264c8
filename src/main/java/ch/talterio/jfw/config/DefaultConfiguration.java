package ch.talterio.jfw.config;

import java.util.Properties;

/**
 * Die eingebauten Vorgaben des Programms; {@code JfwApplication.initialize()} füllt sie aus der
 * Konfigurationsdatei (fisc.config) und gibt sie an {@code UserPreferences} als unterste Ebene.
 */
public class DefaultConfiguration extends Properties {

	private static final long serialVersionUID = 1L;
}
