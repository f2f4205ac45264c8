package ch.talterio.jfw.launch;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Startfenster (Splash) mit Fortschrittsbalken, das beim Programmstart gezeigt wird, bis die
 * Anwendung es schliesst (siehe {@code JfwApplication.setProgress}). Ohne Bildschirm gibt es keines.
 */
public final class JfwLauncher {

	private static JWindow splash;
	private static JProgressBar progressBar;

	private JfwLauncher() {
	}

	/** Das (beim ersten Aufruf gezeigte) Startfenster; null ohne Bildschirm. */
	public static synchronized JWindow getSplashScreen() {
		if (splash == null && !GraphicsEnvironment.isHeadless()) {
			progressBar = new JProgressBar();
			progressBar.setStringPainted(true);

			JLabel label = new JLabel("Das Programm wird gestartet …", SwingConstants.CENTER);
			JPanel panel = new JPanel(new BorderLayout(0, 10));
			panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
					BorderFactory.createEmptyBorder(20, 20, 20, 20)));
			panel.add(label, BorderLayout.CENTER);
			panel.add(progressBar, BorderLayout.SOUTH);

			splash = new JWindow();
			splash.getContentPane().add(panel);
			splash.setSize(380, 120);
			splash.setLocationRelativeTo(null);
			splash.setVisible(true);
		}
		return splash;
	}

	/** Der Fortschrittsbalken des Startfensters; null ohne Bildschirm. */
	public static synchronized JProgressBar getProgressBar() {
		getSplashScreen();
		return progressBar;
	}
}
