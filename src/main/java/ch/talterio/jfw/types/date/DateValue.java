/*
 * Holds a point in time as epoch milliseconds, read from and printed as day.month.year text;
 * equality compares the exact millisecond, so two values on the same day with different times are
 * not equal.
 */
package ch.talterio.jfw.types.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Ein Datumswert (Text im Format dd.MM.yyyy).
 */
public class DateValue {

	public static final String PATTERN = "dd.MM.yyyy";

	private final long time;

	/** Jetzt. */
	public DateValue() {
		this(new Date());
	}

	public DateValue(Date date) {
		this.time = date.getTime();
	}

	/** Liest ein Datum im Format dd.MM.yyyy. */
	public static DateValue parse(String text) {
		SimpleDateFormat format = new SimpleDateFormat(PATTERN);
		// Non-lenient, so a day 31 in a 30-day month is rejected rather than rolling into the next
		// month.
		format.setLenient(false);
		try {
			return new DateValue(format.parse(text.trim()));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Ungültiges Datum: " + text, e);
		}
	}

	public Date getTime() {
		// A fresh Date each call, so callers cannot change the stored time.
		return new Date(time);
	}

	/** Datum als Text dd.MM.yyyy. */
	public String format() {
		return new SimpleDateFormat(PATTERN).format(getTime());
	}

	@Override
	public String toString() {
		return format();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DateValue && ((DateValue) o).time == time;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(time);
	}
}
