package ch.talterio.jastine.pub;

import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Öffnet eine (PDF-)Datei: mit dem Befehl der Einstellung "pdf.viewer.cmd", wenn ein externes
 * Programm eingestellt ist ("pdf.viewer.useexternal"), sonst über den Desktop, sonst mit xdg-open.
 */
public class FileOpener {

	/** Öffnet die Datei; false bei einem Fehler, der bei showErrors gemeldet wird. */
	public boolean open(File file, boolean showErrors) {
		try {
			String cmd = UserPreferences.getInstance().getString("pdf.viewer.cmd");
			if (UserPreferences.getInstance().getBoolean("pdf.viewer.useexternal") && SystemTools.hasText(cmd)) {
				List<String> command = new ArrayList<>(new File(cmd.trim()).isFile()
						? List.of(cmd.trim()) : Arrays.asList(cmd.trim().split("\\s+")));
				command.add(file.getAbsolutePath());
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
