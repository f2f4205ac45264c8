package ch.talterio.jfw.ui;

import ch.talterio.jfw.swing.Verifiable;
import ch.talterio.jfw.tools.SystemTools;

import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

/**
 * Prüft ein Feld beim Verlassen: ein {@link Verifiable} prüft sich selbst,
 * ein formatiertes Feld muss leer oder gemäss seinem Format lesbar sein.
 */
public class FieldVerifier extends InputVerifier {

	@Override
	public boolean verify(JComponent input) {
		if (input instanceof Verifiable) {
			return ((Verifiable) input).verifyInput();
		}
		if (input instanceof JFormattedTextField) {
			JFormattedTextField field = (JFormattedTextField) input;
			JFormattedTextField.AbstractFormatter formatter = field.getFormatter();
			String text = field.getText();
			if (formatter == null || !SystemTools.hasText(text)) {
				return true;
			}
			try {
				formatter.stringToValue(text);
				return true;
			} catch (ParseException e) {
				return false;
			}
		}
		return true;
	}
}
