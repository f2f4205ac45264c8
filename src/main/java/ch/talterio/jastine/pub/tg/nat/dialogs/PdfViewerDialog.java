/*
 * Modal dialog that edits the command used to open PDF files, kept in the user preference
 * pdf.viewer.cmd. The input field is filled from that preference when the layout is built. The
 * user can then type a command or pick a file with the browse button. The text is written back and
 * saved only when OK is accepted. A read-only hint text and a link label sit above the field.
 */
package ch.talterio.jastine.pub.tg.nat.dialogs;

import ch.talterio.jfw.ui.ActionButton;
import ch.talterio.jfw.ui.AppDialog;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.BaseTextArea;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.ui.FileChooser;
import ch.talterio.jfw.ui.LinkLabel;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.border.EmptyBorder;

public class PdfViewerDialog extends AppDialog {
	BaseTextArea hintArea;
	LinkLabel adobeLink;
	InputField commandField;
	ActionButton browseButton;
	/**
	 * Lets the anonymous browse listener name the dialog as the file chooser's parent, since this
	 * inside the listener refers to the listener itself.
	 */
	PdfViewerDialog dialog = this;
	
	public PdfViewerDialog(Frame owner) throws HeadlessException {
		super(owner, ch.talterio.jfw.Messages.getInstance().getText("_dlgPdfViewerForMac.dlgTitle"), true);
		setButtons(OK | CANCEL);
		initLayout();
		setSize(new Dimension(600, 400));
	}

	private void initLayout() {
		BasePanel p = new BasePanel(new BorderLayout());
		BasePanel panC = new BasePanel(new BorderLayout());
		
		commandField = new InputField();
		commandField.setText(ch.talterio.jfw.UserPreferences.getInstance().getString("pdf.viewer.cmd"));
		browseButton = new ActionButton("_dlgPdfViewerForMac.durchsuchen");
		
		hintArea = new BaseTextArea(ch.talterio.jfw.Messages.getInstance().getText("_dlgPdfViewerForMac.hinweis"));
		hintArea.setEditable(false);
		hintArea.setFocusable(false);
		hintArea.setRequestFocusEnabled(false);
		// The hint area takes the panel background and the field's colour and font, so it reads as
		// plain text rather than as an editable box.
		hintArea.setBackground(p.getBackground());
		hintArea.setForeground(commandField.getForeground());
		hintArea.setLineWrap(true);
		hintArea.setWrapStyleWord(true);
		hintArea.setFont(commandField.getFont());
		
		adobeLink = new LinkLabel(
			"_dlgPdfViewerForMac.adobe.text",
			"_dlgPdfViewerForMac.adobe.link");
		adobeLink.setUnderlined(true);
		adobeLink.setBorder(new EmptyBorder(10, 0, 20, 0));
		
		BasePanel panS = new BasePanel(new GridBagLayout());
		GridBagConstraints gridBagFieldConstraints = new GridBagConstraints();
		gridBagFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagFieldConstraints.anchor = GridBagConstraints.WEST;
		gridBagFieldConstraints.insets = new Insets(2, 0, 0, 2);
		// weightx 1 makes the command field take all spare width on its row.
		gridBagFieldConstraints.weightx = 1;
		
		GridBagConstraints gridBagLabelConstraints = new GridBagConstraints();
		gridBagLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagLabelConstraints.anchor = GridBagConstraints.WEST;
		gridBagLabelConstraints.insets = new Insets(2, 0, 0, 2);
		// REMAINDER puts the label on a row of its own and makes the browse button end the field's
		// row.
		gridBagLabelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		
		panS.add(new TextLabel("_dlgPdfViewerForMac.cmdLabel"), gridBagLabelConstraints);
		panS.add(commandField, gridBagFieldConstraints);
		panS.add(browseButton, gridBagLabelConstraints);
		panS.setBorder(new EmptyBorder(0, 0, 10, 0));
		
		panC.add(hintArea, BorderLayout.CENTER);
		panC.add(adobeLink, BorderLayout.SOUTH);
		
		p.add(panC, BorderLayout.CENTER);
		p.add(panS, BorderLayout.SOUTH);
		
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FileChooser chooser = new FileChooser("");
				// Browsing starts in /Applications and allows only files. An approved choice
				// replaces the field text with the file's path, and cancelling leaves the field
				// unchanged.
				chooser.setCurrentDirectory(new File("/Applications"));
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				int result = chooser.showOpenDialog(dialog);
				if(result == JFileChooser.APPROVE_OPTION) {
					String cmdName = chooser.getSelectedFile().getPath();
					commandField.setText(cmdName);
				}
			}
		});
		
		getContentPane().add(p, BorderLayout.CENTER);
	}
	
	public boolean onOk() {
		// Whatever the field holds, even empty text, is stored and saved at once. Returning true
		// lets the dialog close.
		ch.talterio.jfw.UserPreferences.getInstance().setString("pdf.viewer.cmd", commandField.getText());
		ch.talterio.jfw.UserPreferences.getInstance().save();
		return true;
	}
	
}
