package ch.talterio.jfw.util.calendar;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Kalender für Datumsprüfungen (schweizerische Einstellungen, Zeitzone des Systems).
 */
public class DateCalendar extends GregorianCalendar {

	public DateCalendar() {
		super(TimeZone.getDefault(), new Locale("de", "CH"));
	}
}
