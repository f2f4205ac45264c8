package ch.talterio.jastine;

import ch.talterio.jastine.navigation.NavTarget;

/** Private Notiz der Erklärung: ein eigenes Formular (PN), in das der Benutzer schreibt. */
public class Notes {

	private final AppContext context;

	Notes(AppContext context) {
		this.context = context;
	}

	/** Öffnet das Notizformular note (von from aus) zum Schreiben. */
	public void addNote(NavTarget from, NavTarget note) {
		context.getNavigator().navigate(from, note);
	}
}
