package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.tools.BusyCursor;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;

public class HelpAction extends MenuAction {
  private HelpAction() {
    super(
        "_menuItemAnleitung", //$NON-NLS-1$
        "_menuItemAnleitungToolTip", //$NON-NLS-1$
        new ImageIcon(ImageResources.getInstance().getImageUrl("help.png"))); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    BusyCursor.setBusy(Start.getInstance().getMainFrame(), true);
    
    AppContext.getInstance().beginWait();

    try {
      URL instructionsUrl = Application.MAIN.getResourceLoader().getResource("Anleitung.pdf");
      Start.getInstance().showInstructions(instructionsUrl, null);
    }
    finally {
      AppContext.getInstance().endWait();
      BusyCursor.setBusy(Start.getInstance().getMainFrame(), false);
    }
  }
}
