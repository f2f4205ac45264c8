package ch.talterio.jfw.model;

/**
 * Eintrag einer Auswahlliste: ganzzahliger Wert mit angezeigtem Text.
 */
public class ComboItem {

	private final int value;
	private final String text;

	public ComboItem(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
