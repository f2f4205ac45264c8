package ch.talterio.jastine.model;

/** Gruppe benannter Elemente (z.B. "StaticElements"); Basis von Tabelle, Zeile und Datenmodell. */
public class GroupElement extends ElementContainer {

	public GroupElement(String name) {
		super(name);
	}
}
