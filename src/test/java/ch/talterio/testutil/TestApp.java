/*
 * Sets up the application environment for tests without the user interface, in a temporary user
 * home. start() creates that home on its first call, and later calls return the same folder;
 * start(File) initializes again for a given folder. saveDir reads back the save folder that
 * start(File) put into the preferences.
 */
package ch.talterio.testutil;

import ch.talterio.jastine.io.PluginFactory;
import ch.talterio.jastine.pub.tg.nat.AppConstants;
import ch.talterio.jastine.pub.tg.nat.persistence.ValidationInfoSerializer;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.Version;
import ch.talterio.jfw.config.DefaultConfiguration;

import java.io.File;
import java.nio.file.Files;

/**
 * Startet für Tests die Anwendungsumgebung wie Start.main (Profil, Einstellungen, Serializer),
 * mit einem eigenen Benutzerverzeichnis je JVM.
 */
public final class TestApp {

	/**
	 * Null until the first start; read and written only under the class lock.
	 */
	private static File home;

	private TestApp() {
	}

	public static synchronized File start() throws Exception {
		if (home == null) {
			start(Files.createTempDirectory("fisc-home").toFile());
		}
		return home;
	}

	public static synchronized void start(File userHome) throws Exception {
		home = userHome;
		// Set first, so any code reading user.home during initialization sees the test folder.
		System.setProperty("user.home", home.getAbsolutePath());
		String fiscDir = home.getAbsolutePath() + File.separator + ".Kanton TG" + File.separator + "Fisc2013" + File.separator;
		new JfwApplication(new String[0], TestApp.class, "Fisc2013", fiscDir, new DefaultConfiguration(),
				AppConstants.CONFIG_FILE_NAME, null, false).initialize();
		PluginFactory.register(new Version("2.0.0"), ValidationInfoSerializer.class);
		UserPreferences.getInstance().put("_SaveDir", new File(home, "Steuern").getAbsolutePath());
	}

	public static File saveDir() {
		return new File(UserPreferences.getInstance().getString("_SaveDir"));
	}
}
