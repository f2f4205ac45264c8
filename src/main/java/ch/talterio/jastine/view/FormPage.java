/*
 * Builds one page of a form as a FormView sheet from a declaration entry. The header is the title
 * at 1.5 times the normal size in bold. Next to it goes a page indicator, shown only when the form
 * type has more than one page. Row forms add a line naming their table row, and a separator
 * follows. The page's field names from the form type are then looked up in the entry's container
 * and added as fields or tables. finish() comes last and fills the rest of the sheet.
 */
package ch.talterio.jastine.view;

import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.FormType;
import ch.talterio.jastine.model.RowElement;
import ch.talterio.jfw.Messages;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSeparator;

/**
 * Eine Seite eines Formulars: Titel und Seitenzahl, dann die Felder und Tabellen der Seite aus dem Schema
 * (bei Zeilenformularen die Felder der Tabellenzeile).
 */
public class FormPage extends FormView {

	private final DeclarationEntry entry;
	private final int pageNumber;

	public FormPage(DeclarationEntry entry, int pageNumber) {
		this.entry = entry;
		this.pageNumber = pageNumber;
		FormType type = entry.getFormType();
		JLabel title = new JLabel(entry.getTitle());
		title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize2D() * 1.5f));
		// For a single-page form the right cell gets a single space instead of the page indicator.
		JLabel page = new JLabel(type.getPageCount() > 1
				? Messages.getInstance().format("_formSeite", pageNumber, type.getPageCount()) : " ");
		addRow(title, page, GridBagConstraints.EAST);
		RowElement row = entry.getRow();
		if (row != null) {
			// Zeilenformular: zu welcher Zeile der Tabelle es gehört
			ElementContainer first = row.getTable().getColumns().isEmpty() ? null
					: row.get(row.getTable().getColumns().get(0).getName());
			// Uses the text of the row's first column as a label. For example, row index 2 whose
			// first cell reads "abc" gives "<table label> Nr. 3: abc".
			String text = first == null ? null : first.getText();
			addText(row.getTable().getLabel() + " Nr. " + (row.getIndex() + 1) + (text == null ? "" : ": " + text),
					Font.ITALIC, 1f);
		}
		addRow(new JSeparator(), null, GridBagConstraints.WEST);
		ElementContainer container = entry.getContainer();
		List<String> fields = type.getFields(pageNumber);
		for (String name : fields) {
			ElementContainer element = container.get(name);
			// Names that the container does not hold are skipped. The placeholder below depends
			// only on the field list, so a page whose names are all missing shows neither fields
			// nor the placeholder.
			if (element != null) {
				addElement(element);
			}
		}
		if (fields.isEmpty()) {
			addText(Messages.getInstance().getText("_formOhneFelder"), Font.PLAIN, 1f);
		}
		// Must follow the last row, because the filler row it adds takes up the remaining vertical
		// space.
		finish();
	}

	public DeclarationEntry getEntry() {
		return entry;
	}

	/** Seitennummer (ab 1). */
	public int getPageNumber() {
		return pageNumber;
	}

	/** Was im Anzeigebereich gezeigt wird: die Seite selbst. */
	public Component getComponent() {
		return this;
	}
}
