/*
 * Shows Swing message, confirm, option and progress dialogs through JOptionPane. Every title and
 * message passes through text(), which looks it up in Messages and formats it with MessageFormat
 * when arguments are given. owner() picks the parent window: the given component's window, or else
 * the currently active window. showOptionDialog can store an answer in UserPreferences under
 * prefKey and return it later without showing a dialog. The progress window is one static JDialog
 * that is created and disposed only inside invokeLater tasks, so show and hide calls from any
 * thread run on the event dispatch thread in call order.
 */
package ch.talterio.jfw;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Meldungen und Rückfragen über JOptionPane. Titel und Meldung sind Schlüssel des Bundles
 * (werden übersetzt, mit Argumenten formatiert) oder fertige Texte (werden so gezeigt).
 * Die Antworten sind die von JOptionPane (0 = Ja/OK).
 */
public final class MessageDialogs {

	/** Titel, wenn keiner angegeben ist: der Programmname. */
	private static final String DEFAULT_TITLE = "_ProgramName";

	/**
	 * The single progress window shared by showProgress and hideProgress; it is read and written
	 * only inside invokeLater tasks.
	 */
	private static JDialog progressDialog;

	private MessageDialogs() {
	}

	public static void showInfo(String title, String message, Object... args) {
		show(null, title, message, args, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showInfo(Component owner, String title, String message, Object... args) {
		show(owner, title, message, args, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showMessage(String title, String message, Object... args) {
		show(null, title, message, args, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showMessage(Component owner, String title, String message, Object... args) {
		show(owner, title, message, args, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarning(String title, String message, Object... args) {
		show(null, title, message, args, JOptionPane.WARNING_MESSAGE);
	}

	public static void showError(String title, String message, Object... args) {
		show(null, title, message, args, JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(Component owner, String title, String message, Object... args) {
		show(owner, title, message, args, JOptionPane.ERROR_MESSAGE);
	}

	public static void showFormattedError(String title, String message, Object... args) {
		show(null, title, message, args, JOptionPane.ERROR_MESSAGE);
	}

	public static void showFormattedError(Component owner, String title, String message, Object... args) {
		show(owner, title, message, args, JOptionPane.ERROR_MESSAGE);
	}

	/** Rückfrage; messageType und optionType wie bei JOptionPane. */
	public static int ask(String title, String message, int messageType, int optionType) {
		return showConfirmDialog(null, title, message, null, messageType, optionType);
	}

	public static int showConfirmDialog(String title, String message, Object[] args, int messageType, int optionType) {
		return showConfirmDialog(null, title, message, args, messageType, optionType);
	}

	public static int showConfirmDialog(Component owner, String title, String message, int messageType, int optionType) {
		return showConfirmDialog(owner, title, message, null, messageType, optionType);
	}

	private static int showConfirmDialog(Component owner, String title, String message, Object[] args,
			int messageType, int optionType) {
		// JOptionPane takes optionType before messageType, the reverse of this class's parameter
		// order.
		return JOptionPane.showConfirmDialog(owner(owner), text(message, args), title(title), optionType, messageType);
	}

	/** Rückfrage mit den Knöpfen des optionType; args formatieren die Meldung. */
	public static int showOptionDialog(Component owner, String title, String message, Object[] args,
			int messageType, int optionType) {
		// With null icon, options, prefKey and checkbox text, the dialog has the standard buttons
		// of optionType and never remembers an answer.
		return showOptionDialog(owner, title, message, args, messageType, optionType, null, null, null, null, null, null);
	}

	/**
	 * Rückfrage mit Kästchen "nicht mehr anzeigen" (Text checkBoxText, Tooltip tipTitle/tipText):
	 * ist es angekreuzt, wird die Antwort unter prefKey in den Einstellungen gespeichert;
	 * liegt dort schon eine Antwort, wird sie ohne Dialog geliefert. options: eigene Knöpfe oder null.
	 */
	public static int showOptionDialog(Component owner, String title, String message, Object[] args,
			int messageType, int optionType, Icon icon, String[] options, String prefKey,
			String checkBoxText, String tipTitle, String tipText) {
		if (prefKey != null) {
			// A stored answer is returned without any dialog, so once the box was ticked the
			// question stays hidden until the key is removed from the preferences.
			Integer stored = UserPreferences.getInstance().getInteger(prefKey);
			if (stored != null) {
				return stored.intValue();
			}
		}
		Object content = text(message, args);
		JCheckBox checkBox = null;
		if (checkBoxText != null) {
			checkBox = new JCheckBox(text(checkBoxText, null));
			if (tipText != null) {
				checkBox.setToolTipText("<html><b>" + text(tipTitle, null) + "</b><br>" + text(tipText, null) + "</html>");
			}
			// JOptionPane shows each element of an Object[] message as its own row, so the
			// checkbox appears below the text.
			content = new Object[] { content, checkBox };
		}
		Object[] buttons = null;
		// Each custom label is translated separately; with buttons left null, JOptionPane uses the
		// standard buttons of optionType.
		if (options != null) {
			buttons = new Object[options.length];
			for (int i = 0; i < options.length; i++) {
				buttons[i] = text(options[i], null);
			}
		}
		int answer = JOptionPane.showOptionDialog(owner(owner), content, title(title), optionType, messageType,
				icon, buttons, null);
		// Closing the window with X yields CLOSED_OPTION (-1), which is not stored, so only a real
		// button choice can silence the question.
		if (prefKey != null && checkBox != null && checkBox.isSelected() && answer >= 0) {
			UserPreferences.getInstance().put(prefKey, Integer.valueOf(answer));
			UserPreferences.getInstance().save();
		}
		return answer;
	}

	/** Zeigt ein nicht-modales Fenster mit Meldung und Laufbalken, bis hideProgress() kommt. */
	public static void showProgress(String message) {
		SwingUtilities.invokeLater(() -> {
			// A second showProgress disposes the previous window first, so at most one progress
			// window exists.
			closeProgress();
			progressDialog = new JDialog(owner(null), title(null), Dialog.ModalityType.MODELESS);
			JProgressBar bar = new JProgressBar();
			bar.setIndeterminate(true);
			JPanel panel = new JPanel(new BorderLayout(0, 10));
			panel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
			panel.add(new JLabel(text(message, null)), BorderLayout.CENTER);
			panel.add(bar, BorderLayout.SOUTH);
			progressDialog.setContentPane(panel);
			// The user cannot close the window; only hideProgress or the next showProgress removes
			// it.
			progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			progressDialog.pack();
			progressDialog.setLocationRelativeTo(progressDialog.getOwner());
			progressDialog.setVisible(true);
		});
	}

	public static void hideProgress() {
		SwingUtilities.invokeLater(MessageDialogs::closeProgress);
	}

	private static void closeProgress() {
		if (progressDialog != null) {
			progressDialog.dispose();
			progressDialog = null;
		}
	}

	private static void show(Component owner, String title, String message, Object[] args, int messageType) {
		JOptionPane.showMessageDialog(owner(owner), text(message, args), title(title), messageType);
	}

	/** Schlüssel übersetzen (mit Argumenten formatieren); andere Texte bleiben, wie sie sind. */
	private static String text(String keyOrText, Object[] args) {
		if (keyOrText == null) {
			return null;
		}
		Messages m = Messages.getInstance();
		// Without arguments the text is returned unformatted, so braces and apostrophes in plain
		// text survive. With arguments, a key whose text is "Datei {0} fehlt" and args {"a.txt"}
		// give "Datei a.txt fehlt". Text that is not a key comes back unchanged because getText
		// falls back to the key.
		return args == null || args.length == 0 ? m.getText(keyOrText) : m.format(keyOrText, args);
	}

	private static String title(String title) {
		// A null title falls back to the DEFAULT_TITLE key, which is translated like any other
		// key.
		return text(title == null ? DEFAULT_TITLE : title, null);
	}

	/** Ohne Besitzer gehört die Meldung zum aktiven Fenster (z.B. einem offenen Dialog). */
	private static Window owner(Component owner) {
		if (owner != null) {
			// A component that is not itself a window is replaced by the window containing it.
			return owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
		}
		// The active window can be null when the program has no focus; JOptionPane then uses its
		// shared default frame.
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}
}
