/*
 * Adds nothing to HelpWindow; the separate type only names the Wegleitung window.
 */
package ch.talterio.jastine.view.window.help;

import java.awt.Frame;
import java.net.URL;

/**
 * Fenster der Wegleitung zur Steuererklärung.
 */
public class WegleitungWindow extends HelpWindow {

	public WegleitungWindow(Frame owner, String title, URL url) {
		super(owner, title, url);
	}
}
