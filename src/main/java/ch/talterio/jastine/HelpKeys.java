package ch.talterio.jastine;

import java.util.ArrayList;

/**
 * Liste von Hilfe-Schlüsseln, vom spezifischsten zum allgemeinsten; die Hilfe zeigt die Seite
 * des ersten Schlüssels, den die Zuordnungstabelle kennt (Start.showHelpPage/showInstructions).
 */
public class HelpKeys extends ArrayList<String> {
}
