/*
 * Text field that sets a dirty flag whenever content is inserted into or removed from its
 * document, except during setText, which raises a loading flag for the length of the change. The
 * document listener moves with the field when its document is replaced, so tracking survives
 * setDocument.
 */
package ch.talterio.jfw.ui;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Textfeld, das sich merkt, ob der Anwender den Inhalt verändert hat.
 * Setzen per setText gilt nicht als Änderung.
 */
public class DirtyTrackingTextField extends JTextField {

	private boolean dirty = false;
	/**
	 * True only while setText runs; edits made then do not mark the field dirty.
	 */
	private boolean loading = false;

	private final DocumentListener tracker = new DocumentListener() {
		@Override
		public void insertUpdate(DocumentEvent e) {
			changed();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			changed();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			// nur Attribute, kein Inhalt
		}
	};

	public DirtyTrackingTextField() {
		this(null);
	}

	public DirtyTrackingTextField(Document doc) {
		super(doc, null, 0);
		getDocument().addDocumentListener(tracker);
		// bei setDocument den Listener mitnehmen
		addPropertyChangeListener("document", e -> {
			if (e.getOldValue() != null) {
				((Document) e.getOldValue()).removeDocumentListener(tracker);
			}
			if (e.getNewValue() != null) {
				((Document) e.getNewValue()).addDocumentListener(tracker);
			}
		});
	}

	private void changed() {
		if (!loading) {
			dirty = true;
		}
	}

	@Override
	public void setText(String text) {
		loading = true;
		try {
			super.setText(text);
		} finally {
			// Reset in finally so a failing setText does not leave tracking switched off.
			loading = false;
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
