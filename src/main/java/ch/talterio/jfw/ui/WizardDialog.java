package ch.talterio.jfw.ui;

import java.awt.Frame;

/**
 * Assistent mit den Knöpfen Zurück, Weiter, Abbrechen und Hilfe; die Unterklasse führt durch
 * ihre Schritte in onForward/onBack und schliesst nach dem letzten Schritt mit Weiter (FORWARD).
 */
public class WizardDialog extends AppDialog {

	public WizardDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		// Replaces the dialog's button set with these four buttons, combined with bitwise or.
		setButtons(BACK | FORWARD | CANCEL | HELP);
	}
}
