package ch.talterio.jastine.pub.tg.nat.dialogs;

import java.awt.Frame;

/**
 * Bestätigungsdialog
 */
public class ConfirmDialog extends StammdatenDialog 
{
	public ConfirmDialog(Frame owner) 
	{
		super(owner);
	}

	/*
	 * Setzt die Buttons des Dialogs
	 */
	@Override
	protected void initButtons()
	{
		setButtons(OK | CANCEL);
		// Eingaben im Seitenfeld werden beim Fokuswechsel nicht verifiziert
		getPageField().setVerifyInputWhenFocusTarget(false);
		
	}
	
	/**
	 * Dieser Dialog kann immer abgebrochen werden
	 */
	@Override
	public boolean onCancel()
	{
		return true;
	}

	/*
	 * OK leitet an onForward weiter
	 */
	@Override
	public boolean onOk()
	{
		// OK closes the dialog only when the parent class's onForward succeeds.
		if ( super.onForward() )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
