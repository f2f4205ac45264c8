package ch.talterio.jastine.form.controls.fields;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Eingabefeld mit Gesetzesstelle(n): die Wegleitung (LawCodesAction) zeigt sie für das fokussierte Feld.
 */
public class LawCodeField extends JPanel {

	private final String lawCodes;

	public LawCodeField(LayoutManager layout, String lawCodes) {
		super(layout);
		this.lawCodes = lawCodes;
	}

	/** Gesetzesstelle(n) des Feldes, z.B. "§ 34 StG"; null, wenn es keine gibt. */
	public String getLawCodes() {
		return lawCodes;
	}
}
