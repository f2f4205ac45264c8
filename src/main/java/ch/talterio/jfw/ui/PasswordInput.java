package ch.talterio.jfw.ui;

import javax.swing.JPasswordField;

/**
 * Passwortfeld der Dialoge (20 Zeichen breit).
 */
public class PasswordInput extends JPasswordField {

	public PasswordInput() {
		super(20);
	}
}
