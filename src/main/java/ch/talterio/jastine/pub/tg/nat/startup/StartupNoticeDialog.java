package ch.talterio.jastine.pub.tg.nat.startup;

import ch.talterio.jastine.pub.config.Settings;
import ch.talterio.jastine.ui.dialogs.BaseDialog;
import ch.talterio.jfw.Texts;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.swing.AppFrame;
import ch.talterio.jfw.swing.BasePanel;
import ch.talterio.jfw.swing.CheckBoxField;
import ch.talterio.jfw.swing.OkButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

public class StartupNoticeDialog extends BaseDialog implements ActionListener {

	private Callback callback;
	private OkButton okButton;
	private CheckBoxField showAgainBox;

	public StartupNoticeDialog(AppFrame parent, String title, URL htmlPage) {
		super(parent, title, htmlPage, Settings.STARTUP_NOTICE_WIDTH, Settings.STARTUP_NOTICE_HEIGHT,
				Settings.STARTUP_NOTICE_MIN_WIDTH, Settings.STARTUP_NOTICE_MIN_HEIGHT);
		callback = null;
		okButton = null;
		showAgainBox = null;
		String showAgainText = Texts.getInstance().getText("_ShowStartNeuerungsDialogAgain");

		getContentPane().remove(0);
		showAgainBox = new CheckBoxField(showAgainText);
		showAgainBox.setSelected(UserSettings.getInstance().getBoolean(Settings.SHOW_STARTUP_NOTICE));
		showAgainBox.setToolTipText(showAgainText);

		BasePanel buttonPanel = new BasePanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(showAgainBox, "West");
		buttonPanel.add(getOkButton(), "East");
		getContentPane().add(buttonPanel, "South");
		setSizeFactor(0.9D);
	}

	public void setCallback(Callback cb) {
		callback = cb;
	}

	public void onConfirm() {
		callback.onConfirm();
	}

	protected OkButton getOkButton() {
		if (okButton == null) {
			okButton = new OkButton();
			okButton.addActionListener(this);
		}
		return okButton;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (showAgainBox.isSelected())
			UserSettings.getInstance().setValue(Settings.SHOW_STARTUP_NOTICE, new Boolean(true));
		else
			UserSettings.getInstance().setValue(Settings.SHOW_STARTUP_NOTICE, new Boolean(false));
		UserSettings.getInstance().save();
		close();
	}
}
