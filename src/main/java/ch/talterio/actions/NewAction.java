/*
 * Menu action, bound to Ctrl+N, that starts a new document once the user has confirmed and
 * completed any pending save. A fresh document is created, and a backup is offered for it through
 * an output writer with the fisc file exporter. The returned code decides between stopping and
 * installing the document. Installing clears the current entry, collapses the sidebar and opens
 * the home form.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.io.document.OutputDocument;
import ch.talterio.jastine.io.document.OutputWriter;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jastine.pub.tg.nat.Workflow;
import ch.talterio.jastine.pub.tg.nat.persistence.FiscFileExporter;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.MenuAction;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * NewAction
 */
public class NewAction extends MenuAction {

    /**
     * Constructor
     */
    private NewAction() {
        super("_menuItemNeu", "_menuItemNeuToolTip", new ImageIcon(ResourceManager
                .getInstance().getResource("document_new.png")));
        this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N,
                Event.CTRL_MASK));
    }

    /**
     * Writes the current document and starts a new one.
     */
    protected void performAction(final ActionEvent e) {
        if (Workflow.getInstance().confirmSave()
                && Workflow.getInstance().saveIfPending()) {

            OutputDocument document = Start.getInstance().createDocument();
            int code = (new OutputWriter(new FiscFileExporter())).offerBackup(document);

            // Code 2 ends the action without touching the current document.
            if (code == 2) {
                return;
            }

            // Code 1 stops only when the event command is RESTORE_ONLY. With a null event or any
            // other command, the new document is still installed.
            if (code == 1 && e != null && "RESTORE_ONLY".equals(e.getActionCommand())) {
                // only restoring was requested
                return;
            }

            AppContext.getInstance().clearCurrent();
            Start.getInstance().setCurrentDocument(document);
            Start.getInstance().setSidebarState(false);
            Workflow.getInstance().openForm(
                Workflow.HOME_FORM_CLASS);
        }
    }

}
