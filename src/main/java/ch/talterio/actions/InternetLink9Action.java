/*
 * Opens in the browser the address stored under message key _menuItemInetLinksWWW9; the address is
 * looked up through Messages on each execute.
 */
package ch.talterio.actions;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.ui.BrowserLauncher;

import java.awt.event.ActionEvent;

public class InternetLink9Action extends MenuAction {
  private InternetLink9Action() {
    super(
        "_menuItemInetLinks9", //$NON-NLS-1$
        "_menuItemInetLinksToolTip9"); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    BrowserLauncher.open(
      Messages.getInstance().getString("_menuItemInetLinksWWW9"));
  }

}
