package ch.talterio.jastine;

/** Liste von Hilfeschlüsseln (Gesetzesverweise, Formular und Seite), die AppContext.execute der Wegleitung übergibt. */
public class CommandList extends HelpKeys {

	/** @param parent Liste, deren Schlüssel vorangehen (darf null sein) */
	public CommandList(CommandList parent) {
		if (parent != null) {
			addAll(parent);
		}
	}
}
