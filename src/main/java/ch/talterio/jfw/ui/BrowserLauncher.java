package ch.talterio.jfw.ui;

import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Öffnet eine Internetadresse im Browser des Rechners.
 */
public final class BrowserLauncher {

	/** Einstellung: Befehl des Browsers (sonst der Browser des Rechners). */
	private static final String BROWSER_CMD = "browser.cmd";

	private BrowserLauncher() {
	}

	/**
	 * Mit dem Befehl der Einstellung "browser.cmd", sonst über java.awt.Desktop, sonst mit xdg-open.
	 */
	public static void open(String url) {
		try {
			String cmd = UserPreferences.getInstance().getString(BROWSER_CMD);
			if (!SystemTools.hasText(cmd) && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url.trim()));
			} else {
				new ProcessBuilder(SystemTools.hasText(cmd) ? cmd.trim() : "xdg-open", url.trim()).start();
			}
		} catch (IOException | URISyntaxException e) {
			MessageDialogs.showError(null, "Die Adresse " + url + " konnte nicht geöffnet werden:\n" + e.getMessage());
		}
	}
}
