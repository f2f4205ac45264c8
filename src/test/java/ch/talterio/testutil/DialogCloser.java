package ch.talterio.testutil;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Schliesst in Tests jeden modalen Dialog, sobald er sichtbar wird, und merkt
 * sich dessen Meldungstext. Mit {@link #answer} wird die Schaltfläche gewählt.
 */
public class DialogCloser implements AutoCloseable {

	private final List<String> messages = new ArrayList<>();
	private final Thread thread;
	private volatile boolean running = true;
	private volatile Object answer = null;

	public DialogCloser() {
		thread = new Thread(() -> {
			while (running) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						JDialog d = (JDialog) w;
						JOptionPane pane = findPane(d.getContentPane());
						synchronized (messages) {
							messages.add(pane != null ? String.valueOf(pane.getMessage()) : d.getTitle());
						}
						if (pane != null && answer != null) {
							pane.setValue(answer);
						}
						d.dispose();
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** Antwort (z.B. JOptionPane.YES_OPTION als Integer) für die folgenden Meldungen. */
	public DialogCloser answer(Object value) {
		this.answer = value;
		return this;
	}

	public List<String> getMessages() {
		synchronized (messages) {
			return new ArrayList<>(messages);
		}
	}

	private static JOptionPane findPane(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JOptionPane) {
				return (JOptionPane) child;
			}
			if (child instanceof java.awt.Container) {
				JOptionPane p = findPane((java.awt.Container) child);
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	@Override
	public void close() {
		running = false;
		thread.interrupt();
	}
}
