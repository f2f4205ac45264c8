package ch.talterio.jfw;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Eine Zuordnungstabelle (Properties-Bundle) nach Namen, z.B. "ch.talterio.taxmodel.daten.F1HelpMapping"
 * aus ch/talterio/taxmodel/daten/F1HelpMapping.properties.
 */
public class MappingBundle {

	private final ResourceBundle bundle;

	public MappingBundle(String baseName, Locale locale, ClassLoader loader) {
		// getBundle throws when no bundle of that name exists. Only missing keys are turned into
		// null.
		bundle = ResourceBundle.getBundle(baseName, locale, loader);
	}

	/** Der Wert des Schlüssels; null, wenn es ihn nicht gibt. */
	public String getString(String key) {
		try {
			return bundle.getString(key);
		}
		catch (MissingResourceException e) {
			return null;
		}
	}
}
