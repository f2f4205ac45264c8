package ch.talterio.actions;

import ch.talterio.jastine.pub.ExternalViewer;
import ch.talterio.jastine.pub.constants.DialogConstants;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jastine.pub.tg.nat.G.PreviewDialog;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.Configuration;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.tools.BusyCursor;

import java.awt.event.ActionEvent;
import java.net.URL;

/**
 * Action showing information about newly implemented features.
 * 
 */
public class WhatsNewAction extends MenuAction {
  private WhatsNewAction() {
    super(
        "_menuItemStartNeuerungen", //$NON-NLS-1$
        "_menuItemStartNeuerungenToolTip"); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    BusyCursor.setBusy(Start.getInstance().getMainFrame(), true);
    
    URL url = Application.MAIN.getResourceLoader().getResource("Neuerungen.pdf");    
    
    if (Configuration.getInstance().getBoolean("pdf.viewer.useexternal")) {
      ExternalViewer ev = new ExternalViewer();
      ev.open(url, true);
    } else {
      // Dialog verwenden
      PreviewDialog dialog = new PreviewDialog(
          Start.getInstance().getMainFrame(), 
          "_Neuerungen", 
          url, 
          "_ShowStartNeuerungsDialogNotAgain", 
          DialogConstants.DIALOG_TYPE, 
          false);
      dialog.showDialog();
    }
    
 
    BusyCursor.setBusy(Start.getInstance().getMainFrame(), false);
  }

}
