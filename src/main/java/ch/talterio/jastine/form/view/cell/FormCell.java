package ch.talterio.jastine.form.view.cell;

import ch.talterio.jastine.form.controls.fields.LawCodeField;
import ch.talterio.jastine.model.CodeLists;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.model.ValueFormatter;
import ch.talterio.jastine.pub.colors.ColorPanel;
import ch.talterio.jfw.model.CodeListModel;
import ch.talterio.jfw.ui.CodeComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Locale;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Zelle eines Formulars: Eingabefeld für ein ValueElement (Text, Zahl, Datum, Codeliste, Ja/Nein).
 * Die Eingabe geht beim Verlassen des Feldes oder mit Enter ins Modell; ungültige Eingaben bleiben rot stehen.
 */
public class FormCell extends LawCodeField {


	private final ValueElement element;
	private final JComponent editor;
	private final CellModel model = new CellModel();
	private boolean refreshing;
	private boolean invalid;
	private boolean temporarilyLeft; // Fokus nur kurz weg (z.B. im Menü): die Eingabe bleibt stehen

	/** @param columns Breite eines Textfeldes in Zeichen */
	public FormCell(ValueElement element, int columns) {
		super(new BorderLayout(), element.getLawCode());
		this.element = element;
		setOpaque(false);
		String type = element.getType();
		Map<Integer, String> codes = element.getCodeList() == null ? null : CodeLists.getInstance().getCodeList(element.getCodeList());
		if (ValueElement.FLAG.equals(type)) {
			JCheckBox box = new JCheckBox();
			box.setOpaque(false);
			box.addActionListener(e -> commit());
			editor = box;
		} else if (codes != null) {
			CodeListModel items = new CodeListModel(codes);
			items.insertElementAt(" ", 0); // leerer Eintrag: kein Wert
			CodeComboBox combo = new CodeComboBox(items);
			combo.addActionListener(e -> commit());
			editor = combo;
		} else {
			JTextField field = new JTextField(columns);
			if (!ValueElement.TEXT.equals(type) && !ValueElement.DATE.equals(type)) {
				field.setHorizontalAlignment(JTextField.RIGHT);
			}
			field.addActionListener(e -> commit());
			field.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					if (!invalid && !temporarilyLeft) {
						field.setText(editText());
						field.setBackground(background(field));
					}
				}

				@Override
				public void focusLost(FocusEvent e) {
					temporarilyLeft = e.isTemporary();
					if (!e.isTemporary()) {
						commit();
						if (!invalid) {
							refresh(); // formatiert anzeigen
						}
					}
				}
			});
			editor = field;
		}
		editor.setToolTipText(element.getLawCode() == null ? element.getLabel()
				: element.getLabel() + " (" + element.getLawCode() + ")");
		add(editor, BorderLayout.CENTER);
		refresh();
	}

	public ValueElement getElement() {
		return element;
	}

	/** Das Eingabefeld (Textfeld, Auswahlliste oder Kästchen). */
	public JComponent getEditor() {
		return editor;
	}

	/** Zugriff auf den Wert der Zelle (z.B. für den Rechner). */
	public CellModel getModel() {
		return model;
	}

	/** Farbe des Feldes aus den Optionen: fokussiert, Pflichtfeld oder normal. */
	private Color background(JTextField field) {
		return ColorPanel.getColor(field.isFocusOwner() ? ColorPanel.FOCUS
				: element.isRequired() ? ColorPanel.REQUIRED : ColorPanel.FIELD);
	}

	/** Wert zum Bearbeiten: Zahlen ohne Trennzeichen, Datum dd.MM.yyyy. */
	private String editText() {
		String text = ValueFormatter.text(element.getValue());
		return text == null ? "" : text;
	}

	/** Schreibt die Eingabe ins Modell (mit Meldung, das Modell wird geändert). */
	private void commit() {
		if (refreshing) {
			return;
		}
		if (editor instanceof JCheckBox) {
			element.setValue(((JCheckBox) editor).isSelected() ? 1 : 0);
		} else if (editor instanceof CodeComboBox) {
			int code = ((CodeComboBox) editor).getSelectedCode();
			element.setValue(code < 0 ? null : code);
		} else {
			JTextField field = (JTextField) editor;
			try {
				element.setValue(field.getText());
				invalid = false;
				field.setBackground(background(field));
			} catch (RuntimeException e) {
				// keine Zahl / kein Datum: Eingabe bleibt stehen, Modell unverändert
				invalid = true;
				field.setBackground(ColorPanel.getColor(ColorPanel.ERROR));
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

	/** Zeigt den Wert des Modells (im fokussierten Textfeld zum Bearbeiten, sonst formatiert). */
	public void refresh() {
		refreshing = true;
		try {
			Object value = element.getValue();
			if (editor instanceof JCheckBox) {
				((JCheckBox) editor).setSelected(element.hasData());
			} else if (editor instanceof CodeComboBox) {
				CodeComboBox combo = (CodeComboBox) editor;
				if (value == null) {
					combo.setSelectedIndex(0);
				} else {
					combo.setSelectedCode((int) element.getNumber());
				}
			} else {
				JTextField field = (JTextField) editor;
				invalid = false;
				field.setBackground(background(field));
				DataModel data = element.getModel();
				field.setText(field.isFocusOwner() ? editText()
						: ValueFormatter.format(value, data == null ? Locale.getDefault() : data.getLocale()));
			}
		} finally {
			refreshing = false;
		}
	}

	/** Modell der Zelle: Wert setzen und Anzeige auffrischen. */
	public class CellModel {

		public ValueElement getElement() {
			return element;
		}

		public void setValue(Object value) {
			element.setValue(value);
		}

		public void refresh() {
			FormCell.this.refresh();
		}
	}
}
