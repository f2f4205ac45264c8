/*
 * Shows a modal two-button message box over the application frame and turns the user's choice into
 * a BaseDialog navigation code: the continue button gives FORWARD, while the return button or
 * closing the box gives BACK.
 */
package ch.talterio.jastine.pub.tg.nat.dialogs;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.tools.SystemTools;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ConfirmDialogs {

	public static final int askConfirmation(String title, String message, Object[] replacements)  {
		// ask user for confirmation
		String reply = ch.talterio.jfw.Messages.getInstance().translate("_buttonReturn");
		String cont = ch.talterio.jfw.Messages.getInstance().translate("_buttonWeiter");
		Object[] options = {reply, cont};
		String repMessage = ch.talterio.jfw.Messages.getInstance().format(message, replacements);
		String repTitle = ch.talterio.jfw.Messages.getInstance().translate(title);
		
		JOptionPane pane = new JOptionPane(repMessage, JOptionPane.INFORMATION_MESSAGE);		
		pane.setOptions(options);
		JDialog dialog = pane.createDialog(JfwApplication.current.getFrame(), repTitle);
		SystemTools.centerWindow(dialog);
		dialog.pack();
	 // show blocks until the modal dialog closes, so the chosen value is read only after the user
	 // has answered.
	 dialog.show();
	 dialog.dispose();
	 Object selectedValue = pane.getValue();
	 // getValue is null when the box is closed without pressing a button; that case counts as
	 // going back.
	 if(selectedValue == null) return BaseDialog.BACK;

	 if(selectedValue.equals(cont)) return BaseDialog.FORWARD;
	 
	 return BaseDialog.BACK;
	}
}
