package ch.talterio.jastine.pub;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Öffnet eine (PDF-)Datei: mit dem Befehl der Einstellung "pdf.viewer.cmd", wenn ein externes
 * Programm eingestellt ist ("pdf.viewer.useexternal", im eingeschränkten Modus immer), sonst über
 * den Desktop, sonst mit xdg-open. Der Befehl ist ein Programm oder {@code "Programm" [Argumente] %1}
 * (%1 = Datei, sonst wird sie angehängt).
 */
public class FileOpener {

	/** Öffnet die Datei; false bei einem Fehler, der bei showErrors gemeldet wird. */
	public boolean open(File file, boolean showErrors) {
		try {
			String cmd = UserPreferences.getInstance().getString("pdf.viewer.cmd");
			if ((UserPreferences.getInstance().getBoolean("pdf.viewer.useexternal") || JfwApplication.isRestricted())
					&& SystemTools.hasText(cmd)) {
				List<String> command = new ArrayList<>();
				Matcher part = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(new File(cmd.trim()).isFile() ? "\"" + cmd.trim() + "\"" : cmd);
				while (part.find()) {
					String arg = part.group(1) != null ? part.group(1) : part.group(2);
					command.add("%1".equals(arg) ? file.getAbsolutePath() : arg);
				}
				if (!command.contains(file.getAbsolutePath())) {
					command.add(file.getAbsolutePath());
				}
				new ProcessBuilder(command).start();
			} else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
			} else {
				new ProcessBuilder("xdg-open", file.getAbsolutePath()).start();
			}
			return true;
		} catch (Exception e) {
			if (showErrors) {
				MessageDialogs.showError("_ProgramName", "_DateiOeffnenFehler", file.getAbsolutePath());
			}
			return false;
		}
	}
}
