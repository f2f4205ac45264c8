package ch.talterio.jastine.pub.config;

import java.util.Map;

/**
 * Schlüssel der Einstellungen (in {@code jfw.UserPreferences}) und die Vorgaben, auf die der
 * Optionen-Dialog zurücksetzt.
 */
public final class Settings {

	/** Neuerungen beim Start zeigen (Optionen, Start, Neuerungen-Dialog: ein Schlüssel) */
	public static final String SHOW_NEWS_ON_START = "news.showonstart";
	public static final String SHOW_NEWS_DIALOG = SHOW_NEWS_ON_START;
	public static final String DIALOG_TYPE = SHOW_NEWS_ON_START;

	/** Startnotiz wieder zeigen */
	public static final String SHOW_STARTUP_NOTICE = "startup.notice.show";

	/** Intervall der automatischen Sicherung in Minuten (0 = nie) */
	public static final String AUTOSAVE_INTERVAL = "autosave.interval";

	/** Anzahl der aufbewahrten Sicherungen */
	public static final String BACKUP_GENERATIONS = "backup.generations";

	/** Steuererklärung beim Drucken auch als PDF speichern (Optionen und Druckdialog: ein Schlüssel) */
	public static final String SAVE_PDF_COPY = "print.savepdf";
	public static final String SAVE_AS_PDF = SAVE_PDF_COPY;

	/** Zoomfaktor der Vorschau */
	public static final String PREVIEW_ZOOM = "preview.zoom";

	/** Grösse der Startnotiz in Pixeln */
	public static final int STARTUP_NOTICE_WIDTH = 600;
	public static final int STARTUP_NOTICE_HEIGHT = 450;
	public static final int STARTUP_NOTICE_MIN_WIDTH = 400;
	public static final int STARTUP_NOTICE_MIN_HEIGHT = 300;

	/** Vorgaben der Benutzereinstellungen */
	public static final Map<String, Object> USER_DEFAULTS = Map.of(
			SHOW_NEWS_ON_START, Boolean.TRUE,
			AUTOSAVE_INTERVAL, Integer.valueOf(5),
			SAVE_PDF_COPY, Boolean.FALSE,
			"pdf.viewer.useexternal", Boolean.FALSE,
			"pdf.viewer.cmd", "",
			"update.auto.enabled", Boolean.FALSE,
			"updaterproxymode", "auto",
			"valor.eWertschriften.enabled", "false");

	/** Vorgaben der Darstellung */
	public static final Map<String, Object> LAYOUT_DEFAULTS = Map.of(
			"factor.zoom.dialog", Double.valueOf(1.0),
			"factor.zoom.formular", Double.valueOf(1.0),
			PREVIEW_ZOOM, Double.valueOf(1.0));

	private Settings() {
	}
}
