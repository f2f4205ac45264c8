package ch.talterio.jastine;

import java.net.URL;

/** Zeigt die Wegleitung (PDF url) an der Stelle des ersten Schlüssels, den sie kennt (AppContext.execute, Anleitung). */
public interface HelpHost {

	void showHelpPage(URL url, HelpKeys keys);
}
