package ch.talterio.jastine.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Datumstexte für Ausdrucke und den Übermittlungsindex. */
public final class DateUtils {

	private DateUtils() {
	}

	/** Jetziges Datum mit Uhrzeit, z.B. "31.03.2014 14:05:09". */
	public static String getDruckdatumzeit() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
	}
}
