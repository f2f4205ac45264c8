package ch.talterio.jastine.view.window.help;

import ch.talterio.jastine.view.preview.html.PreviewPane;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Fenster, das ein Hilfe-PDF zeigt und zu einer Seite springt; bleibt auch neben modalen
 * Dialogen (z.B. Hilfe im Optionen-Dialog) bedienbar.
 */
public class HelpWindow extends JFrame {

	private final PreviewPane pane;

	public HelpWindow(Frame owner, String title, URL url) {
		super(title);
		// Excluded from application modality, so the help stays usable while a modal dialog is
		// open.
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		// Hidden rather than disposed on close, so showPage can bring it back. close() disposes
		// it.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		if (owner != null) {
			setIconImages(owner.getIconImages());
		}
		pane = new PreviewPane(this, title, url, 100);
		pane.setSizeFactor(0.98);
		getContentPane().add(pane, BorderLayout.CENTER);
		setSize(720, 900);
		setLocationRelativeTo(owner);
	}

	/** Zeigt das Fenster mit der Seite page (Seitennummer als Text, ab 1; sonst Seite 1). */
	public void showPage(String page) {
		int number = 1;
		try {
			// Null or non-numeric text falls back to page 1, and trim accepts surrounding spaces.
			number = Integer.parseInt(page.trim());
		} catch (RuntimeException e) {
			// unbekannte Seite: Anfang zeigen
		}
		setVisible(true);
		toFront();
		// The window is shown first, so the viewport has a size. Numbers outside the document are
		// ignored by the pane.
		pane.showPage(number);
	}

	/** Schliesst das Fenster. */
	public void close() {
		setVisible(false);
		dispose();
	}
}
