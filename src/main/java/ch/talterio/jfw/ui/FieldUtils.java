package ch.talterio.jfw.ui;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Hilfsmethoden für Eingabefelder (Breite, maximale Länge).
 */
public final class FieldUtils {

	private FieldUtils() {
	}

	/** Setzt die Anzeigebreite eines Feldes in Zeichen. */
	public static void setColumns(JTextField field, int columns) {
		field.setColumns(columns);
	}

	/** Begrenzt die Eingabe auf maxLength Zeichen (der bisherige Text bleibt, soweit er passt). */
	public static void limitLength(JTextComponent field, int maxLength) {
		String text = field.getText();
		field.setDocument(new LimitedDocument(maxLength));
		field.setText(text);
	}
}
