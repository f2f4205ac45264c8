/*
 * Menu action, bound to Ctrl+T, that leaves the open document and returns to the start screen.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jastine.pub.tg.nat.Workflow;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.MenuAction;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * StartDialogAction
 */
public class StartDialogAction extends MenuAction {
    
    /**
     * Constructor
     */
    private StartDialogAction() {
        super("_menuItemStartDialog", "_menuItemStartDialogToolTip", new ImageIcon(ResourceManager
                .getInstance().getResource("startdialog.png")));
        this.putValue(ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.CTRL_MASK));
    }
    
    /**
     * Returns to the start screen.
     */
    protected void performAction(final ActionEvent e) {
        // The user must confirm and any pending save must succeed. The && skips saving when
        // confirmation fails, and either result being false leaves everything unchanged.
        if (Workflow.getInstance().confirmSave() && Workflow.getInstance().saveIfPending()) {
            AppContext.getInstance().clearCurrent();
            Start.getInstance().setSidebarState(false);
            // The current entry and document are cleared before the start screen is shown, so it
            // opens with no document loaded.
            Start.getInstance().setCurrentDocument(null);
            Start.getInstance().showStartScreen();
        
        }
    }
}
