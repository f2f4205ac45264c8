package ch.talterio.common;

import ch.talterio.jastine.model.ModelFactory;

/** Grenzen für Jahresangaben (z.B. Geburtsdaten). */
public final class YearLimits {

	/** Höchstes angenommenes Alter in Jahren. */
	private static final int MAX_AGE = 120;

	private YearLimits() {
	}

	/** Frühestes zulässiges Jahr: Steuerjahr − MAX_AGE. */
	public static int getMinYear() {
		return ModelFactory.getInstance().getYear() - MAX_AGE;
	}
}
