package ch.talterio.jastine.model;

import java.util.Arrays;
import java.util.List;

/** Abschnitt (Umschlag) des Uploads, z.B. QA (Quittung) oder FB (Vollmacht). */
public class FormSection {

	private final String code;
	private final String label;
	private final List<String> forms;

	FormSection(String code, String label, String forms) {
		this.code = code;
		this.label = label;
		this.forms = Arrays.asList(forms.split(","));
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	/** true, wenn der Eintrag ein Formular des Abschnitts ist und aktiv (ausgefüllt) ist. */
	public boolean contains(DeclarationEntry entry) {
		return entry != null && forms.contains(entry.getFormType().getCode()) && entry.isActive();
	}
}
