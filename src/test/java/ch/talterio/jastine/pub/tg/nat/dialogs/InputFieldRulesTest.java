/*
 * Checks two input rules of the personal-data dialog on new field objects, with no program window.
 * The register number takes only whole inserts of digits that don't start with zero, up to ten
 * characters. A name containing a digit is refused by the field's verifier with one message that
 * names the field.
 */
package ch.talterio.jastine.pub.tg.nat.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talterio.testutil.DialogCloser;

import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

/** Regeln der Eingabefelder des Stammdaten-Dialogs. */
class InputFieldRulesTest {

	@Test
	void registerNumberTakesOnlyDigitsNotStartingWithZeroUpToTen() throws Exception {
		RegisterNrField field = new RegisterNrField();
		field.getDocument().insertString(0, "0815", null);
		assertEquals("", field.getText());
		field.getDocument().insertString(0, "12a3", null);
		assertEquals("", field.getText(), "eingefügter Text mit einem Nicht-Ziffernzeichen ganz abgewiesen");
		field.getDocument().insertString(0, "12", null);
		// Each insert is taken or refused as a whole. "12" plus 9 digits would make 11 characters,
		// so the text stays "12"; 8 digits make exactly 10.
		field.getDocument().insertString(2, "345678901", null);
		assertEquals("12", field.getText());
		field.getDocument().insertString(2, "34567890", null);
		assertEquals("1234567890", field.getText());
		assertTrue(field.isInputValid());
	}

	@Test
	void nameWithDigitsIsRefusedWhenLeavingTheField() {
		// "Name" is the label that the refusal message must contain.
		NoDigitsInputField field = new NoDigitsInputField(new PlainDocument(), "Name");
		field.setText("Müller-Thurgau");
		assertTrue(field.getInputVerifier().verify(field));
		field.setText("M4ller");
		try (DialogCloser closer = new DialogCloser()) {
			// verify returns false and shows one message, which the closer collects.
			assertFalse(field.getInputVerifier().verify(field));
			assertEquals(1, closer.getMessages().size());
			assertTrue(closer.getMessages().get(0).contains("Name"), closer.getMessages().toString());
		}
	}
}
