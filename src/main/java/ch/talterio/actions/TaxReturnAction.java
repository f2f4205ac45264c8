/*
 * Navigates to target "HA" with a null hierarchy, showing the main frame busy around the call;
 * OpenAction builds the same NavTarget after a successful open.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.navigation.NavTarget;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Action for the TaxReturn menu item.
 * 
 */
public class TaxReturnAction extends MenuAction {
  private TaxReturnAction() {
    super(
        "_menuItemSteuererklaerung", //$NON-NLS-1$
        "_menuItemSteuererklaerungToolTip", //$NON-NLS-1$
        new ImageIcon(ResourceManager.getInstance().getImageUrl("document.png"))); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    SystemTools.setBusy(Start.getInstance().getMainFrame(), true);

    NavTarget target = new NavTarget(1, "HA", 1);
    // The null hierarchy leaves the scope to the navigator, whereas TaxCalculationAction builds
    // one from the session.
    AppContext.getInstance().getNavigator().navigate(null, target);
    
    SystemTools.setBusy(Start.getInstance().getMainFrame(), false);
  }

}
