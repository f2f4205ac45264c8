/*
 * Shows the bundled Neuerungen.pdf either in an external viewer or in a PreviewDialog over the
 * main frame, chosen by the boolean user preference pdf.viewer.useexternal, with the frame busy
 * meanwhile.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.ExternalViewer;
import ch.talterio.jastine.pub.config.Settings;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jastine.pub.tg.nat.dialogs.PreviewDialog;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.tools.SystemTools;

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
    SystemTools.setBusy(Start.getInstance().getMainFrame(), true);
    
    // The PDF is located through ResourceManager, the same way HelpAction finds Anleitung.pdf.
    URL url = ResourceManager.getInstance().getResource("Neuerungen.pdf");    
    
    if (UserPreferences.getInstance().getBoolean("pdf.viewer.useexternal")) {
      ExternalViewer ev = new ExternalViewer();
      // The external viewer is used only when the preference reads true; any other value takes the
      // dialog branch.
      ev.open(url, true);
    } else {
      // Dialog verwenden
      PreviewDialog dialog = new PreviewDialog(
          Start.getInstance().getMainFrame(), 
          "_Neuerungen", 
          url, 
          "_ShowStartNeuerungsDialogNotAgain", 
          Settings.DIALOG_TYPE, 
          false);
      dialog.showDialog();
    }
    
 
    // The busy state is cleared only after the chosen viewer call returns.
    SystemTools.setBusy(Start.getInstance().getMainFrame(), false);
  }

}
