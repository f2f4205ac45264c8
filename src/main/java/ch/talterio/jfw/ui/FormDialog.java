package ch.talterio.jfw.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

/**
 * Dialog mit Eingabefeldern: merkt sich beim Anzeigen die Werte der Felder, damit
 * {@link #isDirty(Container)} Änderungen des Benutzers erkennt.
 */
public class FormDialog extends AppDialog {

	/** Client-Property eines Feldes: sein Wert beim Anzeigen des Dialogs. */
	private static final String CLEAN_VALUE = "FormDialog.cleanValue";

	public FormDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	@Override
	public int showDialog() {
		markClean(getContentPane());
		return super.showDialog();
	}

	/** Knopf für die Eingabetaste: OK, sonst Weiter. */
	public JButton getDefaultDialogButton() {
		return getButton((getButtons() & OK) != 0 ? OK : FORWARD);
	}

	/** Der Abbrechen-Knopf: wer ihn anklickt, verlässt die Seite ohne Prüfung der Felder, wenn
	 * setVerifyInputWhenFocusTarget(false) gesetzt ist. */
	public JComponent getPageField() {
		return getCancelButton();
	}

	/** @return true, wenn ein Feld im Container seit dem Anzeigen des Dialogs geändert wurde */
	protected boolean isDirty(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JComponent) {
				Object clean = ((JComponent) c).getClientProperty(CLEAN_VALUE);
				if (clean != null && !clean.equals(valueOf(c))) {
					return true;
				}
			}
			if (c instanceof Container && isDirty((Container) c)) {
				return true;
			}
		}
		return false;
	}

	private void markClean(Container container) {
		for (Component c : container.getComponents()) {
			Object value = valueOf(c);
			if (value != null) {
				((JComponent) c).putClientProperty(CLEAN_VALUE, value);
			}
			if (c instanceof Container) {
				markClean((Container) c);
			}
		}
	}

	/** Wert eines Eingabefeldes als Text, null für andere Komponenten. */
	private static Object valueOf(Component c) {
		if (c instanceof JTextComponent) {
			return ((JTextComponent) c).getText();
		}
		if (c instanceof JToggleButton) {
			return String.valueOf(((JToggleButton) c).isSelected());
		}
		if (c instanceof JComboBox) {
			return String.valueOf(((JComboBox<?>) c).getSelectedItem());
		}
		return null;
	}
}
