/*
 * Launches the updater with AppConstants.CONFIG_FILE_NAME after checking the tax model for
 * changes; if there are any, the user must confirm and the save must succeed first.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.tg.nat.AppConstants;
import ch.talterio.jastine.pub.tg.nat.Workflow;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.update.client.Updater;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

/**
 * Action for the ProgramUpdate menu item.
 * 
 */
public class ProgramUpdateAction extends MenuAction {
  /**
   * Logger category action.ProgramUpdateAction; the messages below are debug except the abort,
   * which is logged at info.
   */
  static final Logger logger = Logger.getLogger("action.ProgramUpdateAction");
  
  private ProgramUpdateAction() {
    super(
        "_menuItemProgramUpdate"); //$NON-NLS-1$
  }

  protected void execute(ActionEvent e) {
    try {
      logger.debug("Checking for unsaved Taxmodel changes");

      if (AppContext.getInstance().getTaxModel().hasChanged()) {
        logger.debug("taxmodel is dirty.");
        // Declining the prompt or a failed save returns early, so this method does not start the
        // updater with unsaved changes.
        if (!Workflow.getInstance().confirmSave()) return;

        logger.debug("saving tax model.");
        if (!Workflow.getInstance().saveIfPending()) return;
      }

      else {
        logger.debug("taxmodel is clean.");
      }
      
    }
    catch (Exception ex) {
      // Any exception during the check aborts the update and is logged with its stack trace.
      logger.info("Update abgebrochen", ex);
      return;
    }
    
    // Preferences are written before Updater.start is called.
    UserPreferences.getInstance().save();
    UserPreferences.getInstance().save();
    Updater.start(AppConstants.CONFIG_FILE_NAME, true);
  }
}
