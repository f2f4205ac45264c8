/*
 * Loads the program's texts once from messages.properties beside this class, read as UTF-8, and
 * answers lookups. An unknown key comes back as the key itself, so callers can pass keys or
 * finished text alike. The single instance is created lazily by getInstance. load only changes the
 * locale, which MessageFormat uses for numbers and dates; the texts themselves stay the same. The
 * many lookup and format variants all delegate to getText(String) or format.
 */
package ch.talterio.jfw;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * Texte des Programms aus dem einen Bundle ch/talterio/jfw/messages.properties (UTF-8).
 * Ein fehlender Schlüssel liefert den Schlüssel selbst.
 */
public class Messages {

	private static final String BUNDLE = "messages.properties";

	private static Messages instance;

	private final Properties texts = new Properties();
	/**
	 * Locale used until load finds a language entry.
	 */
	private Locale locale = new Locale("de", "CH");

	private Messages() {
		// The relative name resolves in the package of Messages. A missing resource leaves texts
		// empty, so every lookup returns its key; only a read error throws.
		try (InputStream in = Messages.class.getResourceAsStream(BUNDLE)) {
			if (in != null) {
				texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new IllegalStateException("Texte nicht lesbar: " + BUNDLE, e);
		}
	}

	public static synchronized Messages getInstance() {
		if (instance == null) {
			instance = new Messages();
		}
		return instance;
	}

	/** Liest die Sprache (Schlüssel "language", z.B. "de_CH") aus den Einstellungsdateien; die Benutzerdatei geht vor. */
	public void load(String userFile, String commonFile) {
		Properties p = new Properties();
		// The common file is read first and the user file second, so a key present in both takes
		// the user's value.
		for (String name : new String[] { commonFile, userFile }) {
			if (name != null && new File(name).isFile()) {
				try (Reader r = new InputStreamReader(new FileInputStream(name), StandardCharsets.UTF_8)) {
					p.load(r);
				} catch (IOException e) {
					// Datei nicht lesbar: Standardsprache bleibt
				}
			}
		}
		String language = p.getProperty("language");
		if (language != null && !language.isBlank()) {
			// "de_CH" becomes language "de" with country "CH", and "fr" becomes Locale("fr"); any
			// parts after the second are ignored.
			String[] parts = language.trim().split("_");
			locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		}
	}

	public Locale getLocale() {
		return locale;
	}

	public String getText(String key) {
		return key == null ? null : texts.getProperty(key, key);
	}

	public String get(String key) {
		return getText(key);
	}

	public String getString(String key) {
		return getText(key);
	}

	public String translate(String key) {
		return getText(key);
	}

	/** Text des Schlüssels, mit MessageFormat und den Argumenten formatiert. */
	public String format(String key, Object... args) {
		// A missing key becomes the pattern itself; apostrophes in a pattern act as MessageFormat
		// quotes.
		return new MessageFormat(getText(key), locale).format(args == null ? new Object[0] : args);
	}

	public String getText(String key, Object... args) {
		return format(key, args);
	}

	public String formatText(String key, Object... args) {
		return format(key, args);
	}

	/** Wie format, Argumente, die Schlüssel des Bundles sind, werden übersetzt. */
	public String formatString(String key, Object... args) {
		// The clone leaves the caller's array unchanged. Only String arguments are looked up: with
		// args {"_buttonOk", 3}, the first is replaced by its text and the 3 stays a number.
		Object[] translatedArgs = args.clone();
		for (int i = 0; i < translatedArgs.length; i++)
			if (translatedArgs[i] instanceof String)
				translatedArgs[i] = getText((String) translatedArgs[i]);
		return format(key, translatedArgs);
	}

	public String formatMessage(String key, Object... args) {
		return format(key, args);
	}

	public String getMessage(String key, Object... args) {
		return format(key, args);
	}

	public String getFormattedText(String key, Object... args) {
		return format(key, args);
	}

	public String formatRaw(String key, Object... args) {
		return format(key, args);
	}

	/** Zeilenumbrüche eines Textes für Swing-Labels: mehrzeilige Texte werden HTML mit &lt;br&gt;. */
	public String convertLineBreaks(String text) {
		if (text == null || text.indexOf('\n') < 0) {
			return text;
		}
		// For example, "a\nb" becomes "<html>a<br>b</html>", which JLabel renders on two lines.
		return "<html>" + text.replace("\n", "<br>") + "</html>";
	}
}
