/*
 * Navigates to target "CC" within a hierarchy built from the session, namely the current period's
 * person id and the session year, with the main frame busy around the call.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.navigation.NavTarget;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.event.ActionEvent;

/**
 * Action for the Tax Calculation menu item.
 * 
 */
public class TaxCalculationAction extends MenuAction {
  private TaxCalculationAction() {
    super(
        "_menuItemSteuerberechnung", //$NON-NLS-1$
        "_menuItemSteuerberechnungToolTip"); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    SystemTools.setBusy(Start.getInstance().getMainFrame(), true);
    
    // Requires an active session with a period and a person; a null anywhere in that chain throws
    // before navigate is called.
    NavTarget hierarchy = new NavTarget(1, 
        AppContext.getInstance().getSession().getPeriod().getPerson().getId(),
        AppContext.getInstance().getSession().getYear());
    NavTarget target = new NavTarget(1, "CC", 1);
    // Unlike TaxReturnAction, which passes a null hierarchy, this call scopes navigation to the
    // session's person and year.
    AppContext.getInstance().getNavigator().navigate(hierarchy, target);
    
    SystemTools.setBusy(Start.getInstance().getMainFrame(), false);
  }

}
