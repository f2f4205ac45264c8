package ch.talterio.jastine.pub;

import ch.talterio.actions.OpenRecentAction;
import ch.talterio.actions.OptionsAction;
import ch.talterio.jastine.pub.tg.nat.MainWindow;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.actions.ActionFactory;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;

/** Hilfen beim Start: Anbindung an das Betriebssystem und die Lizenzprüfung des eingeschränkten Modus. */
public class StartupHelper {

	/** Einstellungen und Öffnen von Dateien aus dem System (z.B. Finder), wo Java es unterstützt. */
	public void installPlatformHandlers() {
		if (!Desktop.isDesktopSupported()) {
			return;
		}
		Desktop desktop = Desktop.getDesktop();
		if (desktop.isSupported(Desktop.Action.APP_PREFERENCES)) {
			desktop.setPreferencesHandler(e -> ActionFactory.get(OptionsAction.class)
					.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "preferences")));
		}
		if (desktop.isSupported(Desktop.Action.APP_OPEN_FILE)) {
			desktop.setOpenFileHandler(e -> {
				// Only the first file ending in ".fisc13" is opened; the rest are ignored. The
				// match is case-sensitive.
				for (File file : e.getFiles()) {
					if (file.getName().endsWith(".fisc13")) {
						new OpenRecentAction(file.getName(), file.getPath()).actionPerformed(null);
						return;
					}
				}
			});
		}
	}

	/**
	 * Der eingeschränkte Modus braucht eine Lizenz. Es gibt keinen Lizenzserver und keinen
	 * Schlüssel: die Prüfung meldet das und lehnt immer ab.
	 */
	public boolean checkLicense(MainWindow owner) {
		MessageDialogs.showError(owner, "_ProgramName",
				"Für diese Funktion ist im eingeschränkten Modus eine Lizenz nötig. Es ist keine gültige Lizenz vorhanden.");
		return false;
	}
}
