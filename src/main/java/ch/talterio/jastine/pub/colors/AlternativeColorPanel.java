package ch.talterio.jastine.pub.colors;

import java.awt.Color;

/** Farben-Register mit den alternativen Farben (Umgebung der Art 1). */
public class AlternativeColorPanel extends ColorPanel {

	/** Eingabefeld, aktives Feld, Pflichtfeld, Fehler, berechnet */
	static final Color[] DEFAULTS = { new Color(235, 250, 235), new Color(255, 255, 170),
			new Color(255, 228, 181), new Color(255, 160, 160), new Color(225, 230, 240) };

	public AlternativeColorPanel() {
		super(DEFAULTS);
	}
}
