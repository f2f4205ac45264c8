/*
 * Asks Workflow to open the form registered as CHECK_FORM_CLASS, with no save prompt or busy
 * indicator, unlike the print and close actions.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.tg.nat.Workflow;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Action for the PersonalData menu item.
 */
public class PersonalDataAction extends MenuAction {
  private PersonalDataAction() {
    super(
        "_menuItemPersonalien", //$NON-NLS-1$
        "_menuItemPersonalienToolTip", //$NON-NLS-1$
        new ImageIcon(ResourceManager.getInstance().getImageUrl("users1.png"))); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    Workflow.getInstance().openForm(Workflow.CHECK_FORM_CLASS);    
  }

}
