package ch.talterio.jfw.ui;

import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JEditorPane;

/**
 * Dialog mit den Hooks der Knöpfe: onOk/onCancel/onForward/onBack liefern true, wenn der Dialog mit
 * diesem Knopf schliessen soll; onApply und onHelp lassen ihn offen.
 */
public class AppDialog extends BaseDialog {

	/** Seite der Anleitung, die die Hilfe zeigt (0 = Anfang). */
	private int helpId = 0;

	public AppDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public AppDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public AppDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/** Modaler Dialog, der eine HTML-Seite mit einem OK-Knopf zeigt. */
	public AppDialog(Frame owner, String title, URL page, int width, int height, int minWidth, int minHeight) {
		super(owner, title, true);
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		try {
			pane.setPage(page);
		} catch (IOException e) {
			pane.setText(page + ": " + e.getMessage());
		}
		getContentPane().add(new AppScrollPane(pane), BorderLayout.CENTER);
		setButtons(OK);
		setSize(width, height);
		setMinimumSize(new Dimension(minWidth, minHeight));
	}

	/** Begrenzt die Grösse des Dialogs auf den Anteil factor des Bildschirms. */
	public void setSizeFactor(double factor) {
		Dimension screen = getToolkit().getScreenSize();
		setSize(Math.min(getWidth(), (int) (screen.width * factor)), Math.min(getHeight(), (int) (screen.height * factor)));
	}

	public void setHelpId(int helpId) {
		this.helpId = helpId;
	}

	@Override
	protected boolean buttonPressed(int bit) {
		switch (bit) {
		case OK:
			if (!onOk()) {
				return false;
			}
			break;
		case FORWARD:
			if (!onForward()) {
				return false;
			}
			break;
		case BACK:
			if (!onBack()) {
				return false;
			}
			break;
		case APPLY:
			onApply();
			return false;
		case HELP:
			onHelp();
			return false;
		default:
			break;
		}
		return super.buttonPressed(bit);
	}

	/** @return true, wenn der Dialog mit OK schliessen darf */
	public boolean onOk() {
		return true;
	}

	/** Übernehmen; der Dialog bleibt offen. @return true, wenn übernommen wurde */
	public boolean onApply() {
		return true;
	}

	/** @return true, wenn der Dialog mit Weiter schliessen darf */
	public boolean onForward() {
		return true;
	}

	/** @return true, wenn der Dialog mit Zurück schliessen darf */
	public boolean onBack() {
		return true;
	}

	/** Öffnet die Anleitung (an der Seite der Hilfe-Id) im PDF-Programm des Rechners; der Dialog bleibt offen. */
	public boolean onHelp() {
		URL url = ResourceManager.getInstance().getResource("Anleitung.pdf");
		if (url == null) {
			return false;
		}
		try (InputStream in = url.openStream()) {
			File pdf = File.createTempFile("Anleitung", ".pdf");
			pdf.deleteOnExit();
			Files.copy(in, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
			BrowserLauncher.open(pdf.toURI() + (helpId > 0 ? "#page=" + helpId : ""));
			return true;
		} catch (IOException e) {
			MessageDialogs.showError(this, getTitle(), e.getMessage());
			return false;
		}
	}
}
