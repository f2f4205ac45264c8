/*
 * Dialog for setting a new password on the current document or removing it. Three rows hold the
 * new password, its confirmation and a deactivate checkbox. In onOk a selected checkbox clears the
 * document's hash and ignores both fields. Otherwise the two entries must match: a non-empty entry
 * is hashed with PasswordHash and stored, and matching empty entries close the dialog without any
 * change. Every branch that alters the hash also marks the data model as changed; every rejection
 * shows an error and keeps the dialog open.
 */
package ch.talterio.jastine.pub.tg.nat.dialogs;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.security.PasswordHash;
import ch.talterio.jfw.ui.AppDialog;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.FieldUtils;
import ch.talterio.jfw.ui.PasswordInput;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;

/**
 * Dialog zum Setzen/Rücksetzen des Passworts.
 */
public class ChangePasswordDialog extends AppDialog
{
	// Layout
	private GridBagConstraints labelConstraints = new GridBagConstraints();
	private GridBagConstraints fieldConstraints = new GridBagConstraints();
	private BasePanel panel = new BasePanel();
	
	// Felder für die Angaben
	private PasswordInput newPasswordField = new PasswordInput();
	private PasswordInput confirmPasswordField = new PasswordInput();
	/**
	 * When selected, this checkbox takes precedence over both password fields in onOk.
	 */
	private CheckBox deactivateBox = new CheckBox();
	
	/**
	 * Erzeugt den Dialog
	 * 
	 * @param frame Das Fenster
	 */
	public ChangePasswordDialog(JFrame frame)
	{
		super(frame, "_PasswortAendern", true);
		this.setResizable(false);
		this.setButtons(OK | CANCEL);
		this.buildLayout();
		// Only newPasswordField is capped at 20 characters. A longer confirmation can therefore
		// never match it and is rejected as a mismatch.
		this.limitPasswordLength();
		this.pack();
	}
	
	/**
	 * Setzt das Layout zusammen
	 */
	private void buildLayout()
	{
		// The label constraints have no gridwidth, so each label shares its row with the following
		// field. The field's REMAINDER ends the row, and its weightx of 1 gives it the extra
		// width.
		this.labelConstraints.fill = GridBagConstraints.HORIZONTAL;
		this.labelConstraints.anchor = GridBagConstraints.WEST;
		this.labelConstraints.insets = new Insets(2, 2, 2, 2);
		
		this.fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		this.fieldConstraints.anchor = GridBagConstraints.WEST;
		this.fieldConstraints.insets = new Insets(2, 2, 2, 2);
		this.fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
		this.fieldConstraints.weightx = 1.0d;
		
		this.panel.setLayout(new GridBagLayout());
		
		this.panel.add(new TextLabel("_NeuesPasswort"), this.labelConstraints);
		this.panel.add(this.newPasswordField, this.fieldConstraints);
		this.panel.add(new TextLabel("_BestaetigungNeuesPasswort"), this.labelConstraints);
		this.panel.add(this.confirmPasswordField, this.fieldConstraints);
		this.panel.add(new TextLabel("_PasswortDeaktivieren"), this.labelConstraints);
		this.panel.add(this.deactivateBox, this.fieldConstraints);
		
		this.getContentPane().add(this.panel, BorderLayout.CENTER);
	}
	
	/**
	 * Begrenzt die Passwortlänge
	 */
	private void limitPasswordLength()
	{
		FieldUtils.limitLength(this.newPasswordField, 20);
	}
	
	/**
	 * Wird beim Bestätigen des Dialogs ausgeführt.
	 * 
	 * @return <tt>true</tt>, wenn der Dialog geschlossen werden darf
	 */
	public boolean onOk()
	{
		if(this.deactivateBox.isSelected())
		{		
			// A null hash is how this dialog removes the document's password; the field contents
			// are not read in this branch.
			Start.getInstance().getCurrentDocument().setPasswordHash(null);
			// The data model is marked as changed so the removed password counts as an unsaved
			// modification.
			AppContext.getInstance().getDataModel().setChanged();
		}
		else
		{
			String passwordNew = new String(this.newPasswordField.getPassword());
			String passwordConfirm = new String(this.confirmPasswordField.getPassword());
			// On a mismatch an error is shown under the formatted program name, and returning
			// false keeps the dialog open with the entries in place.
			if(!SystemTools.isEqual(passwordNew, passwordConfirm))
			{
				MessageDialogs.showError(Messages.getInstance().format("_ProgramName", new String[] { String.valueOf(2013) }), "_FalschesNeuesPasswort");
				return false;
			}
			else
			{
				// Matching entries for which hasText is false skip the whole block, leaving the
				// document's hash untouched while the dialog still closes.
				if (SystemTools.hasText(passwordNew))
				{
					PasswordHash passwordHash = new PasswordHash();
					// When compute fails, nothing is stored and the dialog stays open with an
					// invalid-password error.
					if (!passwordHash.compute(passwordNew))
					{
						MessageDialogs.showError(Messages.getInstance().format("_ProgramName", new String[]{String.valueOf(2013)}), "_UngueltigesPasswort");
						return false;
					}
					else
					{
						Start.getInstance().getCurrentDocument().setPasswordHash(passwordHash.getHash());
						AppContext.getInstance().getDataModel().setChanged();
					}
				}
			}
		}
		// Reached after deactivation, after a stored hash, or when both entries are empty.
		return true;
	}
}
