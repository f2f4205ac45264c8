package ch.talterio.jastine.model;

/** Eintrag des Formulare-Menüs: öffnet ein Formular und steht für einen Deklarationseintrag. */
public class PrintGroup {

	private final String code;
	private final String title;
	private final String formName;
	private final String entryCode;

	PrintGroup(String code, String title, String formName, String entryCode) {
		this.code = code;
		this.title = title;
		this.formName = formName;
		this.entryCode = entryCode;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	/** Code des zu öffnenden Formulars. */
	public String getFormName() {
		return formName;
	}

	/** Code des Eintrags, für den die Gruppe steht (z.B. KI für die Kinderformulare). */
	public String getEntryCode() {
		return entryCode;
	}
}
