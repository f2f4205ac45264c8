/*
 * Startup notice dialog that shows an HTML page at sizes taken from Settings. The first
 * content-pane component is replaced by a bottom bar with a "show again" checkbox, initialised
 * from the SHOW_STARTUP_NOTICE preference, and an OK button. Clicking OK writes the checkbox state
 * back to that preference, saves the preferences and closes the dialog. onConfirm forwards to the
 * Callback given through setCallback.
 */
package ch.talterio.jastine.pub.tg.nat.startup;

import ch.talterio.jastine.pub.config.Settings;
import ch.talterio.jfw.ui.AppDialog;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.ui.AppFrame;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.ActionButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

public class StartupNoticeDialog extends AppDialog implements ActionListener {

	private Callback callback;
	private ActionButton okButton;
	private CheckBox showAgainBox;

	public StartupNoticeDialog(AppFrame parent, String title, URL htmlPage) {
		super(parent, title, htmlPage, Settings.STARTUP_NOTICE_WIDTH, Settings.STARTUP_NOTICE_HEIGHT,
				Settings.STARTUP_NOTICE_MIN_WIDTH, Settings.STARTUP_NOTICE_MIN_HEIGHT);
		callback = null;
		okButton = null;
		showAgainBox = null;
		String showAgainText = Messages.getInstance().getText("_ShowStartNeuerungsDialogAgain");

		// Removes the component that the base constructor placed first in the content pane, before
		// the custom button bar is added at South.
		getContentPane().remove(0);
		showAgainBox = new CheckBox(showAgainText);
		showAgainBox.setSelected(UserPreferences.getInstance().getBoolean(Settings.SHOW_STARTUP_NOTICE));
		showAgainBox.setToolTipText(showAgainText);

		BasePanel buttonPanel = new BasePanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(showAgainBox, "West");
		// getOkButton creates the button lazily and registers this dialog as its listener once, so
		// repeated calls never add a second listener.
		buttonPanel.add(getOkButton(), "East");
		getContentPane().add(buttonPanel, "South");
		setSizeFactor(0.9D);
	}

	/**
	 * onConfirm calls the callback without a null check, so setCallback must be called before it.
	 */
	public void setCallback(Callback cb) {
		callback = cb;
	}

	public void onConfirm() {
		callback.onConfirm();
	}

	protected ActionButton getOkButton() {
		if (okButton == null) {
			okButton = new ActionButton();
			okButton.addActionListener(this);
		}
		return okButton;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The preference is set to exactly the checkbox state, so the user's choice decides
		// whether the notice appears again.
		if (showAgainBox.isSelected())
			UserPreferences.getInstance().setValue(Settings.SHOW_STARTUP_NOTICE, new Boolean(true));
		else
			UserPreferences.getInstance().setValue(Settings.SHOW_STARTUP_NOTICE, new Boolean(false));
		// Preferences are saved to persistent storage before the dialog closes.
		UserPreferences.getInstance().save();
		close();
	}
}
