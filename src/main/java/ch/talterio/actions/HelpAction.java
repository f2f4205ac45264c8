/*
 * Opens the bundled Anleitung.pdf through Start.showInstructions while the main frame shows busy
 * and the application is in its wait state.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;

public class HelpAction extends MenuAction {
  private HelpAction() {
    super(
        "_menuItemAnleitung", //$NON-NLS-1$
        "_menuItemAnleitungToolTip", //$NON-NLS-1$
        new ImageIcon(ResourceManager.getInstance().getImageUrl("help.png"))); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    SystemTools.setBusy(Start.getInstance().getMainFrame(), true);
    
    AppContext.getInstance().beginWait();

    // The finally block ends the wait and clears the busy state even if loading or showing throws,
    // so a failure does not leave the frame busy.
    try {
      URL instructionsUrl = ResourceManager.getInstance().getResource("Anleitung.pdf");
      Start.getInstance().showInstructions(instructionsUrl, null);
    }
    finally {
      // Teardown runs in reverse order of setup: the wait ends before busy is cleared.
      AppContext.getInstance().endWait();
      SystemTools.setBusy(Start.getInstance().getMainFrame(), false);
    }
  }
}
