package ch.talterio.jastine.model;

import ch.talterio.jfw.ResourceManager;

import java.net.URL;

/**
 * Eintrag der Deklaration: ein Formular, bei Zeilenformularen (LB, KD, KB, KC) je Tabellenzeile eines.
 * Hält Zustand, Druckzustand und Flags für Druck und Upload sowie die angezeigte Seite.
 */
public class DeclarationEntry {

	/** Flag: Eintrag wird gedruckt/exportiert (gesetzt durch prepare). */
	public static final int FLAG_OUTPUT = 1;
	/** Flag: Eintrag ist für die laufende Ausgabe gewählt. */
	public static final int FLAG_SELECTED = 2;

	private final Declaration declaration;
	private final FormType type;
	private final RowElement row;
	private int state;
	private int printState;
	private int flags;
	private int stage = 1;

	DeclarationEntry(Declaration declaration, FormType type, RowElement row) {
		this.declaration = declaration;
		this.type = type;
		this.row = row;
	}

	/** Name: Formularcode, bei Zeilenformularen mit Zeilennummer ("LB.2"). */
	public String getName() {
		return row == null ? type.getCode() : type.getCode() + "." + (row.getIndex() + 1);
	}

	/** Titel für Menüs und Listen, bei Zeilenformularen mit Nummer. */
	public String getTitle() {
		return row == null ? type.getTitle() : type.getTitle() + " Nr. " + (row.getIndex() + 1);
	}

	public FormType getFormType() {
		return type;
	}

	public FormType getDefinition() {
		return type;
	}

	/** Tabellenzeile eines Zeilenformulars, sonst null. */
	public RowElement getRow() {
		return row;
	}

	/** Behälter der Felder: die Zeile oder die Gruppe des Formulars. */
	public ElementContainer getContainer() {
		return row != null ? row : type.getGroup();
	}

	/** Angezeigte Seite (ab 1). */
	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	/** Aktiv: Zeile mit Daten; sonst Pflichtformular, Formular mit Daten oder mit aktivem Untereintrag. */
	public boolean isActive() {
		if (row != null) {
			return row.hasData();
		}
		if (type.isRequired()) {
			return true;
		}
		ElementContainer container = getContainer();
		for (String field : type.getFields()) {
			ElementContainer element = container.get(field);
			if (element != null && element.hasData()) {
				return true;
			}
		}
		for (DeclarationEntry child : declaration.children(this)) {
			if (child.isActive()) {
				return true;
			}
		}
		return false;
	}

	/** Löscht die Daten des Formulars (Felder leeren, Tabellen ohne Zeilen). */
	public void delete() {
		ElementContainer container = getContainer();
		for (String field : type.getFields()) {
			ElementContainer element = container.get(field);
			if (element != null) {
				element.reset();
			}
		}
		container.fireChanged();
	}

	/** Bereitet die Ausgabe vor: aktive Einträge erhalten Zustand 0 und FLAG_OUTPUT, die übrigen den Zustand state. */
	public void prepare(int state) {
		flags = 0;
		printState = 0;
		if (isActive()) {
			this.state = 0;
			setFlag(FLAG_OUTPUT);
		} else {
			this.state = state;
		}
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getPrintState() {
		return printState;
	}

	public void setPrintState(int printState) {
		this.printState = printState;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlag(int flag) {
		flags |= flag;
	}

	public void clearFlag(int flag) {
		flags &= ~flag;
	}

	/** Formular-PDF der ersten Seite (Datei oder im Programmarchiv), null wenn es keines gibt. */
	public URL getFile() {
		String pdf = type.getPdf(1);
		return pdf == null ? null : ResourceManager.getInstance().getResource(pdf + ".pdf");
	}
}
