/*
 * Menu action that opens the upload dialog inside an update batch on the application context. The
 * dialog appears only once save confirmation, any pending save and the pre-print check succeed.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jastine.pub.tg.nat.Workflow;
import ch.talterio.jastine.pub.tg.nat.upload.UploadDialog;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.MenuAction;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * UploadAction
 */
public class UploadAction extends MenuAction {

	/**
	 * Constructor
	 */
	private UploadAction() {
		super("_menuItemUpload", "_menuItemUploadToolTip", new ImageIcon(ResourceManager.getInstance().getResource("upload.png")));
	}

	/**
	 * Shows the upload dialog once the document may be uploaded.
	 */
	protected void performAction(final ActionEvent e) {
        AppContext.getInstance().beginUpdate();
        boolean canFinish = false;
        // A REDIRECTED action command skips the confirmation, the save and the pre-print check.
        // The event must be non-null, because its command is read directly.
        boolean redirectedFromPrint = "REDIRECTED".equals(e.getActionCommand());
        if (redirectedFromPrint
                || Workflow.getInstance().confirmSaveForPrint()) {
            if (redirectedFromPrint
                    || (Workflow.getInstance().saveIfPending()
                            && Start.getInstance().checkBeforePrint(true))) {
                canFinish = true;
            }
        }

        if (canFinish) {
    		new UploadDialog((Frame) JfwApplication.current.getWindow()).showDialog();
        }

        // endUpdate runs whether or not the dialog was shown, closing the batch opened at the
        // start.
        AppContext.getInstance().endUpdate();
	}

}
