package ch.talterio.jastine.model;

import java.util.ArrayList;
import java.util.List;

/** Formular des Schemas: Code, Titel, Seiten, Formular-PDFs und seine Felder. */
public class FormType {

	private final Declaration declaration;
	private final String code;
	private final String title;
	private final int pageCount;
	private final String[] pdfs;
	private final String elementName;
	private final String groupName;
	private final String table;
	private final String parentCode;
	private final boolean required;
	final List<String> fields = new ArrayList<>();

	FormType(Declaration declaration, String code, String title, int pageCount, String pdfs, String elementName,
			String groupName, String table, String parentCode, boolean required) {
		this.declaration = declaration;
		this.code = code;
		this.title = title;
		this.pageCount = pageCount;
		this.pdfs = pdfs.isEmpty() ? new String[0] : pdfs.split(",");
		this.elementName = elementName;
		this.groupName = groupName;
		this.table = table;
		this.parentCode = parentCode;
		this.required = required;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public int getPageCount() {
		return pageCount;
	}

	/** Name des Formular-PDFs der Seite page (ab 1) ohne ".pdf", null wenn es keines gibt. */
	public String getPdf(int page) {
		return page >= 1 && page <= pdfs.length ? pdfs[page - 1] : null;
	}

	/** Name des Formulars im Index des eFisc-Containers. */
	public String getElementName() {
		return elementName;
	}

	/** Datengruppe der Felder: die Tabelle eines Zeilenformulars, sonst die Gruppe (StaticElements). */
	public GroupElement getGroup() {
		return (GroupElement) declaration.getModel().get(table != null ? table : groupName);
	}

	/** Tabelle eines Zeilenformulars (ein Eintrag je Zeile), sonst null. */
	public String getTable() {
		return table;
	}

	/** Formular des Elterneintrags eines Zeilenformulars, sonst null. */
	public String getParentCode() {
		return parentCode;
	}

	/** true: der Eintrag ist immer aktiv. */
	public boolean isRequired() {
		return required;
	}

	/** Namen der Felder und Tabellen des Formulars (in der Zeile bei Zeilenformularen). */
	public List<String> getFields() {
		return fields;
	}

	/**
	 * Felder der Seite page (ab 1): die Ziffer im Präfix des Namens nennt die Seite ("HA2_NLohn" → 2);
	 * Namen ohne passende Ziffer ("MDT_…", "WV0_…") liegen auf Seite 1.
	 */
	public List<String> getFields(int page) {
		List<String> list = new ArrayList<>();
		for (String field : fields) {
			int end = field.indexOf('_');
			String digits = end < 0 ? "" : field.substring(0, end).replaceAll("\\D", "");
			int fieldPage = digits.isEmpty() ? 1 : Integer.parseInt(digits);
			if ((fieldPage < 1 || fieldPage > pageCount ? 1 : fieldPage) == page) {
				list.add(field);
			}
		}
		return list;
	}
}
