package ch.talterio.jastine;

import ch.talterio.jastine.form.controls.fields.LawCodeField;

import java.awt.Component;

/** Hilfen zu Komponenten der Formulare. */
public final class ComponentUtils {

	private ComponentUtils() {
	}

	/**
	 * Das Feld, dem die Komponente c gehört: c selbst oder der nächste Vorfahre, der ein Feld mit
	 * Gesetzesverweisen ist (z.B. die Zelle um ihren Editor); sonst c.
	 */
	public static Component findOwner(Component c) {
		for (Component p = c; p != null; p = p.getParent()) {
			if (p instanceof LawCodeField) {
				return p;
			}
		}
		return c;
	}
}
