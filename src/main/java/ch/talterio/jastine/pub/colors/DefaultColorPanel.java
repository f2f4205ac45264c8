package ch.talterio.jastine.pub.colors;

import java.awt.Color;

/** Farben-Register mit den Standardfarben. */
public class DefaultColorPanel extends ColorPanel {

	/** Eingabefeld, aktives Feld, Pflichtfeld, Fehler, berechnet */
	static final Color[] DEFAULTS = { new Color(255, 255, 225), new Color(200, 225, 255),
			new Color(255, 235, 190), new Color(255, 190, 190), new Color(235, 235, 235) };

	public DefaultColorPanel() {
		super(DEFAULTS);
	}
}
