/*
 * Caps a plain text document at a fixed length: an insert that would overflow is cut down to the
 * remaining room and a beep sounds.
 */
package ch.talterio.jfw.ui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Dokument mit einer maximalen Textlänge: was darüber hinausgeht, wird nicht eingefügt.
 */
public class LimitedDocument extends PlainDocument {

	private final int maxLength;

	public LimitedDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		// Room depends on the current length, not the offset: with maxLength 10 and 8 characters,
		// inserting "abcde" beeps and inserts "ab"; with zero room nothing is inserted.
		int room = maxLength - getLength();
		if (str.length() > room) {
			Toolkit.getDefaultToolkit().beep();
			if (room <= 0) {
				return;
			}
			str = str.substring(0, room);
		}
		super.insertString(offs, str, a);
	}
}
