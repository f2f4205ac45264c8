package ch.talterio.jastine.model;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Wandelt Werte in Text und zurück in Zahlen. */
public final class ValueFormatter {

	private ValueFormatter() {
	}

	/**
	 * Wert für Anzeige und Druck: Zahlen mit Tausendertrennzeichen, Bruchteile mit 2 Stellen
	 * (Schweiz: 1'234.50), Datum dd.MM.yyyy, leer als "".
	 */
	public static String format(Object value, Locale locale) {
		if (value instanceof Number) {
			double number = ((Number) value).doubleValue();
			DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
			if ("CH".equals(locale.getCountry())) {
				symbols.setGroupingSeparator('\'');
				symbols.setDecimalSeparator('.');
			}
			return new DecimalFormat(number == Math.rint(number) ? "#,##0" : "#,##0.00", symbols).format(number);
		}
		return value == null ? "" : text(value);
	}

	/** Wert als Text zum Speichern und Bearbeiten: Zahlen ohne Trennzeichen (1234.5), Datum dd.MM.yyyy; leer = null. */
	public static String text(Object value) {
		if (value instanceof Double || value instanceof Float) {
			return BigDecimal.valueOf(((Number) value).doubleValue()).stripTrailingZeros().toPlainString();
		}
		return value == null ? null : value.toString();
	}

	/** Zahl aus Number, Boolean oder Text (' als Tausendertrennzeichen erlaubt); leer = 0. */
	public static double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		String text = value == null ? "" : value.toString().replace("'", "").trim();
		return text.isEmpty() ? 0 : Double.parseDouble(text);
	}
}
