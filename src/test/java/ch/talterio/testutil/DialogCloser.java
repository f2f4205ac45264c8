package ch.talterio.testutil;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Schliesst in Tests jeden neuen modalen Dialog, sobald er sichtbar wird, und merkt
 * sich dessen Meldungstext. Mit {@link #answer} wird die Schaltfläche gewählt.
 */
public class DialogCloser implements AutoCloseable {

	private final List<String> messages = new ArrayList<>();
	private final Thread thread;
	private volatile boolean running = true;
	private volatile Object answer = null;
	private volatile String input = null;

	public DialogCloser() {
		// Dialoge, die schon offen sind (z.B. der geprüfte Dialog selbst), bleiben offen
		java.util.Set<Window> handled = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				handled.add(w);
			}
		}
		thread = new Thread(() -> {
			while (running) {
				for (Window w : Window.getWindows()) {
					// add is false for a window seen before, so each dialog is handled once.
					if (w instanceof JDialog && w.isShowing() && handled.add(w)) {
						javax.swing.SwingUtilities.invokeLater(() -> handle((JDialog) w));
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// Daemon, so a closer that is never closed does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/** Auf dem EDT: Meldung merken, antworten bzw. Eingabe bestätigen, schliessen. */
	private void handle(JDialog d) {
		JOptionPane pane = findPane(d.getContentPane());
		synchronized (messages) {
			// Dialogs without an option pane are recorded by title.
			messages.add(pane != null ? String.valueOf(pane.getMessage()) : d.getTitle());
		}
		// Without an answer the pane is just disposed.
		if (pane != null && answer != null) {
			pane.setValue(answer);
		}
		if (pane == null && input != null) {
			// A dialog with neither option pane nor text component fails here with null.
			find(d.getContentPane(), javax.swing.text.JTextComponent.class).setText(input);
			for (javax.swing.AbstractButton b : Program.all(d.getContentPane(), javax.swing.AbstractButton.class)) {
				// Returns without dispose: the dialog's own OK button closes it.
				if ("OK".equals(b.getText()) && b.isShowing()) {
					b.doClick();
					return;
				}
			}
		}
		d.dispose();
	}

	/** Antwort (z.B. JOptionPane.YES_OPTION als Integer) für die folgenden Meldungen. */
	public DialogCloser answer(Object value) {
		this.answer = value;
		return this;
	}

	/** Text für das Eingabefeld der folgenden eigenen Dialoge, die dann mit OK bestätigt werden. */
	public DialogCloser input(String text) {
		this.input = text;
		return this;
	}

	private static <T> T find(java.awt.Container c, Class<T> type) {
		List<T> found = Program.all(c, type);
		return found.isEmpty() ? null : found.get(0);
	}

	public List<String> getMessages() {
		synchronized (messages) {
			return new ArrayList<>(messages);
		}
	}

	private static JOptionPane findPane(java.awt.Container c) {
		return find(c, JOptionPane.class);
	}

	@Override
	public void close() {
		running = false;
		// Interrupt ends the 50 ms sleep at once.
		thread.interrupt();
	}
}
