/*
 * Modal, resizable dialog that shows the content at a URL in a zoomable preview pane, with an
 * optional check box below it that writes a boolean user preference. The check box starts as the
 * inverse of the preference named by prefKey, and onOk stores the inverse of its state back, so a
 * ticked box saves false. The zoom is read from the PREVIEW_ZOOM preference once the layout exists
 * and is passed on to the pane.
 */
package ch.talterio.jastine.pub.tg.nat.dialogs;

import ch.talterio.jastine.pub.config.Settings;
import ch.talterio.jastine.view.Zoomable;
import ch.talterio.jastine.view.preview.html.PreviewPane;
import ch.talterio.jfw.ui.AppDialog;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.TitledPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;

import javax.swing.JFrame;

public class PreviewDialog extends AppDialog implements Zoomable {

	private double zoom = 1.0;

	private CheckBox previewCheckBox = null;

	private String title = null;

	private URL url = null;

	private String labelKey = null;

	private String prefKey = null;

	private boolean showCheckBox = true;

	private PreviewPane previewPane = null;

	public PreviewDialog(JFrame owner, String title, URL url, String labelKey, String prefKey, boolean showCheckBox) {
		super(owner, title, true);
		// The superclass gets the raw title key, while the translated text is kept for the preview
		// pane. layoutDialog reads this and the other fields, so they must be assigned before it
		// runs.
		this.title = ch.talterio.jfw.Messages.getInstance().getText(title);
		this.url = url;
		this.labelKey = labelKey;
		this.prefKey = prefKey;
		this.showCheckBox = showCheckBox;
		setResizable(true);
		setButtons(OK);
		layoutDialog();
		pack();

		// The fixed 800x600 size is set after pack, so it replaces the packed size.
		setSize(800, 600);
		validate();

		// setZoom calls into previewPane, which exists only after layoutDialog, so this call must
		// come after it.
		setZoom(ch.talterio.jfw.UserPreferences.getInstance().getDouble(Settings.PREVIEW_ZOOM));
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Lays the pane out again whenever the dialog is resized.
				previewPane.revalidate();
			}
		});
	}

	/**
	 * Layout all field components on the container
	 */
	private void layoutDialog() {
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);

		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.anchor = GridBagConstraints.NORTH;
		gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
		gridBagConstraints2.weightx = 1;
		// The preview panel is the only child of editPanel and gets full weights with BOTH fill,
		// so it takes all the space the dialog gives it.
		gridBagConstraints2.weighty = 1;

		BasePanel previewPanel = new TitledPanel("");
		previewPanel.setLayout(new BorderLayout());

		previewPane = new PreviewPane(this, title, url, 150);
		previewPane.setSizeFactor(0.9);
		previewPanel.add(previewPane, BorderLayout.CENTER);

		String text = ch.talterio.jfw.Messages.getInstance().getText(labelKey);

		previewCheckBox = new CheckBox(text);
		previewCheckBox.setSelected(!ch.talterio.jfw.UserPreferences.getInstance().getBoolean(prefKey));
		previewCheckBox.setToolTipText(text);

		BasePanel checkBoxPanel = new BasePanel();
		checkBoxPanel.setLayout(new BorderLayout());
		checkBoxPanel.add(previewCheckBox, BorderLayout.WEST);

		BasePanel editPanel = new BasePanel();
		editPanel.setLayout(new GridBagLayout());
		editPanel.add(previewPanel, gridBagConstraints2);

		BasePanel p = new BasePanel();
		p.setLayout(new BorderLayout(5, 10));
		p.add(editPanel, BorderLayout.CENTER);
		// When showCheckBox is false, the box is still created and onOk still saves its initial
		// state. The preference is then rewritten with its current value.
		if (showCheckBox) {
			p.add(checkBoxPanel, BorderLayout.SOUTH);
		}

		getContentPane().add(p, BorderLayout.CENTER);
	}

	/**
	 * Event triggered when cancel button was invoked
	 */
	public boolean onCancel() {
		// Cancel closes the dialog and leaves the preference untouched.
		return true; // close dialog
	}

	/**
	 * Called when OK was pushed.
	 * 
	 * @return true to close the dialog, false to continue editing
	 */
	public boolean onOk() {
		// Example: preference true gives an unticked box. Leaving it unticked stores true again,
		// and ticking it stores false.
		if (!previewCheckBox.isSelected()) {
			ch.talterio.jfw.UserPreferences.getInstance().setValue(prefKey, new Boolean(true));
		} else {
			ch.talterio.jfw.UserPreferences.getInstance().setValue(prefKey, new Boolean(false));
		}
		ch.talterio.jfw.UserPreferences.getInstance().save();
		return true;
	}

	/**
	 * @see ch.talterio.jastine.view.Zoomable#setZoom(double)
	 */
	public void setZoom(double zoom) {
		// The value is kept here so getZoom can report it; the pane applies the actual zoom.
		this.zoom = zoom;
		previewPane.setZoom(zoom);
	}

	public double getZoom() {
		return zoom;
	}

}
