package ch.talterio.jfw.ui;

import java.awt.Toolkit;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFormattedTextField;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Datumsfeld im Format dd.MM.yyyy; zweistellige Jahre werden ab dem Startjahr
 * ({@link #setStartYear(int)}) in die folgenden 100 Jahre gelegt. Leer bedeutet kein Datum.
 */
public class DateField extends JFormattedTextField implements Validatable {

	private final SimpleDateFormat inputFormat = new SimpleDateFormat("dd.MM.yy");

	public DateField() {
		inputFormat.setLenient(false);
		setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(new SimpleDateFormat("dd.MM.yyyy")) {
			@Override
			public Object stringToValue(String text) throws ParseException {
				return parse(text);
			}
		}));
		setColumns(10);
	}

	private Date parse(String text) throws ParseException {
		String s = text == null ? "" : text.trim();
		if (s.isEmpty()) {
			return null;
		}
		ParsePosition pos = new ParsePosition(0);
		Date date = inputFormat.parse(s, pos);
		if (date == null || pos.getIndex() != s.length()) {
			throw new ParseException(s, Math.max(pos.getErrorIndex(), 0));
		}
		return date;
	}

	/** Erstes Jahr, in das zweistellig eingegebene Jahre fallen. */
	public void setStartYear(int year) {
		inputFormat.set2DigitYearStart(new GregorianCalendar(year, 0, 1).getTime());
	}

	public void setDate(Date date) {
		setValue(date);
	}

	/** @return das Datum des aktuellen Textes, null wenn leer oder ungültig */
	public Date getDate() {
		try {
			return parse(getText());
		} catch (ParseException e) {
			return null;
		}
	}

	/** Übernimmt den Text als Wert (ungültiger Text bleibt stehen). */
	public void parseText() {
		try {
			commitEdit();
		} catch (ParseException e) {
			// ungueltig: Wert bleibt, isInputValid meldet es
		}
	}

	/** @return true, wenn das Feld leer ist oder ein gültiges Datum enthält */
	@Override
	public boolean isInputValid() {
		try {
			parse(getText());
			return true;
		} catch (ParseException e) {
			Toolkit.getDefaultToolkit().beep();
			requestFocusInWindow();
			return false;
		}
	}
}
