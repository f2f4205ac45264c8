package ch.talterio.jastine.pub.tg.nat.dialogs;

import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.swing.Verifiable;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;

public class NoDigitsInputField extends InputField implements Verifiable
{
	/**
	 * Set while the error message is showing, so focus changes caused by the message do not start
	 * a second check with a second message.
	 */
	private boolean validating = false;
	private String fieldName = null;
	/**
	 * Reference to this field, used by the anonymous Runnable to request focus back.
	 */
	private NoDigitsInputField self = null;
	
	/**
	 * Initialisiert das Feld.
	 * 
	 * @param doc Das Dokument des Feldes.
	 * @param name Der Feldname.
	 */
	public NoDigitsInputField(Document doc, String name)
	{
		super(doc);
		this.fieldName = name;
		this.self = this;
	}
	
	/**
	 * Validiert die Eingabe. Ist die Eingabe nicht OK, wird das Anzeigen
	 * einer Warnung angetriggert. 
	 * 
	 * @return <tt>true</tt>, wenn die Eingaben OK sind.
	 */
	@Override
	public boolean verifyInput()
	{
		if(!this.isValidating())
		{
			String input = this.getText();
			if("".equals(input)) return true;
			
			// "\\D*" accepts text without any digit, e.g. "Meier" passes and "Meier2" fails.
			if(input.matches("\\D*"))
			{
				return true;
			}
			else
			{
				this.setValidating(true);
				MessageDialogs.showFormattedError("_Eingabefehler", "_FeldDarfKeineZahlenHaben", new String[] { this.fieldName });
				this.setValidating(false);
				// Focus is requested later on the event thread, after the current focus change has
				// finished, so the field ends up with it.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						self.requestFocus();
					}
				});
				return false;
			}
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Gibt Aufschluss, ob gerade ein Verifizierungsvorgang läuft
	 * 
	 * @return true wenn eine Verifizierung gerade am laufen ist
	 */
	private boolean isValidating()
	{
		return this.validating;
	}
	
	/**
	 * Zeigt an, ob gerade eine Validierung läuft, um mehrfaches Popup
	 * zu verhindern.
	 * 
	 * @param validating kennzeichnet, ob gerade eine Validierung abläuft
	 */
	private void setValidating(boolean validating)
	{
		this.validating = validating;
	}
}
