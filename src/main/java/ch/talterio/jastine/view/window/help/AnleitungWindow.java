/*
 * Adds a non-floating toolbar above the help content with a single button that opens the
 * Wegleitung PDF through a HelpHost. The button can only be used once setHelpHost has supplied a
 * host.
 */
package ch.talterio.jastine.view.window.help;

import ch.talterio.jastine.HelpHost;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Fenster der Anleitung zum Programm; von hier aus lässt sich die Wegleitung öffnen.
 */
public class AnleitungWindow extends HelpWindow {

	private HelpHost helpHost;
	private final JButton wegleitungButton = new JButton(Messages.getInstance().getText("_menuItemWegleitung"));

	public AnleitungWindow(Frame owner, String title, URL url) {
		super(owner, title, url);
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		wegleitungButton.setToolTipText(Messages.getInstance().getText("_menuItemWegleitungToolTip"));
		// Starts disabled because helpHost is still null at this point, and the listener below
		// calls it without a check.
		wegleitungButton.setEnabled(false);
		wegleitungButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The PDF is looked up by resource name at each click, not when the window is
				// built.
				helpHost.showHelpPage(ResourceManager.getInstance().getResource("Wegleitung.pdf"), null);
			}
		});
		toolBar.add(wegleitungButton);
		getContentPane().add(toolBar, BorderLayout.NORTH);
	}

	/** Die Anwendung, die die Wegleitung zeigt. */
	public void setHelpHost(HelpHost helpHost) {
		this.helpHost = helpHost;
		// Ties the button to the host, so passing null disables it again.
		wegleitungButton.setEnabled(helpHost != null);
	}
}
