/*
 * Last page of the upload wizard. It sets its step keys, keeps back and cancel enabled and marks
 * itself printed. It shows a read-only, word-wrapped text formatted with the finish button label,
 * the file and upload menu names and the PDF path from Uploader.
 */
package ch.talterio.jastine.pub.tg.nat.upload;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ui.BaseTextArea;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class FinalStepPanel extends UploadStepPanel {

	private BaseTextArea infoText;

	public FinalStepPanel() {
		super();
		initTexts();
	}
	
	private void initTexts() {
		setTitleKey("upload.step3.title");
		setDescriptionKey("upload.step3.description");
		setNumberKey("upload.step3.number");
		// Marked printed from the start, unlike PrintStepPanel, which starts unprinted until its
		// print action runs.
		setPrinted(true);
		setBackEnabled(true);
		setCancelEnabled(true);
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0D;
		constraints.weighty = 1.0D;
		constraints.insets = new Insets(10, 10, 5, 10);
		constraints.gridwidth = 1;
		setLayout(new GridBagLayout());
		add(createInfoText(), constraints);
	}
	
	private BaseTextArea createInfoText() {
		// Created once and reused, so repeated buildLayout calls add the same component.
		if (this.infoText == null) {
			this.infoText = new BaseTextArea();
			this.infoText.setBackground(getBackground());
			this.infoText.setEditable(false);
			this.infoText.setFocusable(false);
			this.infoText.setLineWrap(true);
			this.infoText.setWrapStyleWord(true);
			String text = Messages.getInstance().formatString( "upload.step3.text",
					new String[] {
						Messages.getInstance().getString("upload.forward.finishbutton"),
						Messages.getInstance().getString("_menuDatei"),
						Messages.getInstance().getString("_menuItemUpload"),
						Uploader.getPdfPath()
					} );
			this.infoText.setText(text);
		}
		return this.infoText;
	}

}
