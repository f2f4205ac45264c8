package ch.talterio.jastine.navigation;

import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.TableElement;

import java.util.Objects;

/**
 * Sprungziel: Art (0 Dialog/Klassenname, 1 Formularseite, 3 Zeilenformular), Formular oder
 * Klassenname und Seite (Art 1) bzw. Zeilenindex (Art 3). Ein Tabellendialog (Art 0, TABLE_DIALOG)
 * trägt dazu die Tabelle, ihren Behälter und die Anzeige-Angaben.
 */
public class NavTarget {

	/** Klassenname der Tabellendialoge (Workflow.BACK_TARGET_CLASS). */
	public static final String TABLE_DIALOG = "ch.talterio.jastine.K.A";

	private final int kind;
	private final String formId;
	private final int rowIndex;
	private TableElement form;
	private ElementContainer formData;
	private DeclarationEntry rowData;
	private String viewName;
	private String viewType;
	private int left;
	private int top;
	private int row;
	private int column;

	public NavTarget(int kind, String formId) {
		this(kind, formId, 0);
	}

	public NavTarget(int kind, String formId, int rowIndex) {
		this.kind = kind;
		this.formId = formId;
		this.rowIndex = rowIndex;
	}

	/** Tabellendialog für die Tabelle form, die im Behälter formData liegt. */
	public NavTarget(TableElement form, ElementContainer formData) {
		this(0, TABLE_DIALOG);
		this.form = form;
		this.formData = formData;
	}

	public int getKind() {
		return kind;
	}

	public String getFormId() {
		return formId;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public TableElement getForm() {
		return form;
	}

	public ElementContainer getFormData() {
		return formData;
	}

	/** Eintrag des Formulars, aus dem der Tabellendialog geöffnet wird. */
	public DeclarationEntry getRowData() {
		return rowData;
	}

	public void setRowData(DeclarationEntry rowData) {
		this.rowData = rowData;
	}

	public String getViewName() {
		return viewName;
	}

	public String getViewType() {
		return viewType;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NavTarget)) {
			return false;
		}
		NavTarget t = (NavTarget) o;
		return kind == t.kind && rowIndex == t.rowIndex && Objects.equals(formId, t.formId) && form == t.form;
	}

	@Override
	public int hashCode() {
		return Objects.hash(kind, formId, rowIndex);
	}

	@Override
	public String toString() {
		return kind + ":" + formId + ":" + rowIndex;
	}
}
