/*
 * Opens in the browser the address stored under message key _menuItemInetLinksWWW1; the address is
 * looked up through Messages on each execute.
 */
package ch.talterio.actions;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.ui.BrowserLauncher;

import java.awt.event.ActionEvent;

public class InternetLink1Action extends MenuAction {
  private InternetLink1Action() {
    super(
        "_menuItemInetLinks1", //$NON-NLS-1$
        "_menuItemInetLinksToolTip1"); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    BrowserLauncher.open(
      Messages.getInstance().getString("_menuItemInetLinksWWW1"));
  }

}
