/*
 * Asks for a password on behalf of a given OutputDocument. The intro text spans its own row,
 * followed by a label and a password field limited to 20 characters. On OK the entry is hashed
 * with PasswordHash. If hashing fails, an error is shown and the dialog stays open; otherwise the
 * hash is set on the document and the dialog may close.
 */
package ch.talterio.jastine.pub.tg.nat.dialogs;

import ch.talterio.jastine.io.document.OutputDocument;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.security.PasswordHash;
import ch.talterio.jfw.ui.AppDialog;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.FieldUtils;
import ch.talterio.jfw.ui.PasswordInput;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;

/**
 * Dialog zur Eingabe des Passworts
 */
public class PasswordInputDialog extends AppDialog
{
	// Layout
	private GridBagConstraints labelConstraints = new GridBagConstraints();
	private GridBagConstraints fieldConstraints = new GridBagConstraints();
	private BasePanel panel = new BasePanel();
	
	// Felder für die Angaben
	private PasswordInput passwordField = new PasswordInput();
	/**
	 * The document that receives the computed hash; onOk relies on it being set by the
	 * constructor.
	 */
	private OutputDocument document;
	
	/**
	 * Erzeugt den Dialog
	 * 
	 * @param frame Das Fenster
	 */
	public PasswordInputDialog(JFrame frame, OutputDocument document)
	{
		super(frame, "_PasswortDialog", true);
		this.setResizable(false);
		this.setButtons(OK | CANCEL);
		this.buildLayout();
		this.limitPasswordLength();
		this.pack();
		// Assigned after pack, since none of the layout steps use it; it is needed only once onOk
		// runs.
		this.document = document;
	}
	
	/**
	 * Setzt das Layout zusammen
	 */
	private void buildLayout()
	{
		this.labelConstraints.fill = GridBagConstraints.HORIZONTAL;
		this.labelConstraints.anchor = GridBagConstraints.WEST;
		this.labelConstraints.insets = new Insets(2, 2, 2, 2);
		
		// The intro text is added first with these constraints: REMAINDER gives it its own row,
		// and the default CENTER anchor centres it. WEST is set only afterwards, so it applies to
		// the password field alone, which has no fill and keeps its preferred width.
		this.fieldConstraints.insets = new Insets(5, 2, 5, 2);
		this.fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
		this.fieldConstraints.weightx = 1.0d;
		
		this.panel.setLayout(new GridBagLayout());
		TextLabel text = new TextLabel("_PasswortEingabe");
		this.panel.add(text, this.fieldConstraints);
		
		this.fieldConstraints.anchor = GridBagConstraints.WEST;
		this.panel.add(new TextLabel("_Passwort"), this.labelConstraints);
		this.panel.add(this.passwordField, this.fieldConstraints);
		
		this.getContentPane().add(this.panel, BorderLayout.CENTER);
	}
	
	/**
	 * Begrenzt die Passwortlänge
	 */
	private void limitPasswordLength()
	{
		FieldUtils.limitLength(this.passwordField, 20);
	}
		
	/**
	 * tut das was bei ok passieren muss
	 * im wesentlichen wird der passwort-hash beim dokument gesetzt
	 */
	public boolean onOk()
	{
		PasswordHash passwordHash = new PasswordHash();
		passwordHash.compute(new String(this.passwordField.getPassword()));
		// When compute returns false, the error uses the "_PasswortAendern" title key, and nothing
		// is stored on the document.
		if (!passwordHash.compute(new String(this.passwordField.getPassword())))
		{
			MessageDialogs.showError("_PasswortAendern", "_UngueltigesPasswort");
			return false;
		}
		// Stores the hash on the document passed to the constructor.
		this.document.setPasswordHash(passwordHash.getHash());
		return true;
	}
}
