package ch.talterio.jastine;

/**
 * Hilfe-Schlüssel eines benannten Abschnitts (z.B. eines Registers im Optionen-Dialog):
 * der Name des Abschnitts ist der erste Schlüssel, weitere folgen mit add().
 */
public class HelpSection extends HelpKeys {

	public HelpSection(String name) {
		add(name);
	}
}
