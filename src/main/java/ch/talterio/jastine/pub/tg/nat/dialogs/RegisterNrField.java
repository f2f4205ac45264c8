package ch.talterio.jastine.pub.tg.nat.dialogs;

import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.ui.Validatable;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Valid content is empty, or 1 to 10 digits without a leading zero. Example: "1234567890" passes,
 * while "0123" and an 11-digit number fail.
 */
public class RegisterNrField extends InputField implements Validatable {

	private boolean validating = false;

	/**
	 * Constructor for field to enter register numbers.
	 */
	public RegisterNrField() {
		super();

		Document doc = new DigitOnlyDocument(); // invalid characters are omitted while typing
		setDocument(doc);
	}

	/**
	 * Check field content.
	 */
	@Override
	public boolean isInputValid() {
		if (!isValidating()) {
			String nr = getText();
			if ("".equals(nr))
				return true;

			if (nr.matches("\\d{1,10}") && !nr.startsWith("0"))
				return true;

			// display error message
			setValidating(true); // to prevent loop
			MessageDialogs.showError("_Eingabefehler", "_ErrorRegisterNr");
			setValidating(false);
			return false;
		}
		return true; // validating -> don't perform validation
	}

	// -- Properties - getters/setters

	private boolean isValidating() {
		return validating;
	}

	private void setValidating(boolean validating) {
		this.validating = validating;
	}

	// -- Custom document class to allow only digits to be inserted.
	private class DigitOnlyDocument extends PlainDocument {

		/**
		 * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
		 */
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null) {
				return;
			}

			// must not be more than 10 characters long.
			if (getLength() + SystemTools.getLength(str) > 10) {
				// max length exceeded, don't insert any more data
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			// must be digits and must not begin with 0
			int i;
			String tmp;
			int offsIncr = offs;
			for (i = 0; i < str.length(); i++) {
				tmp = str.substring(i, i + 1);

				// only numerical input allowed
				if (tmp.compareTo("0") < 0 || tmp.compareTo("9") > 0) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				// must not begin with 0
				else if (tmp.equals("0") && offsIncr == 0) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}

				offsIncr++;
			}
			// only a text that passes every check is inserted
			super.insertString(offs, str, a);

		}

	}

}
