/*
 * Opens the overview dialog from Start and, if it is cancelled, restores the zoom that was active
 * before it opened.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class ZoomAction extends MenuAction {
  private ZoomAction() {
    super(
        "_menuItemZoom", //$NON-NLS-1$
        "_menuItemZoomToolTip"); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    double currentZoomFactor = Start.getInstance().getMainFrame().getZoom();
    boolean isAutoscale = Start.getInstance().isZoomFit();
    
    // Fit mode is restored by setZoom(0) and a fixed zoom by its saved factor, e.g. 1.5 before
    // opening plus Cancel gives setZoom(1.5); other results change nothing here.
    if (Start.getInstance().createOverview().showDialog() == JOptionPane.CANCEL_OPTION) {
      
      // restore the zoom that was active before the dialog was opened
      if (isAutoscale)
        Start.getInstance().getMainFrame().setZoom(0);
      else
        Start.getInstance().getMainFrame().setZoom(currentZoomFactor);
    }
  }

}
