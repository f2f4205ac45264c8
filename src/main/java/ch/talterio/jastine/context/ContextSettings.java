package ch.talterio.jastine.context;

import ch.talterio.jfw.UserPreferences;

/**
 * Einstellungen der Programmumgebung (AppContext.getSettings()).
 */
public class ContextSettings {

	/** Schlüssel der Art der Umgebung in den Einstellungen */
	public static final String TYPE_KEY = "context.type";

	/** @return Art der Umgebung: 0 Standard, 1 alternative Farbgebung (Einstellung "context.type") */
	public int getType() {
		Integer type = UserPreferences.getInstance().getInteger(TYPE_KEY);
		return type == null ? 0 : type.intValue();
	}
}
