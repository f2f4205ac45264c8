/*
 * Menu action that adds a note targeting page 1 of the "PN" form to the application's notes. It
 * shows a busy cursor on the main frame while it does so.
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
 * PrivateNoteAction
 */
public class PrivateNoteAction extends MenuAction {
    
    /**
     * Constructor
     */
    private PrivateNoteAction() {
        super("_menuItemPrivatNotiz", "_menuItemPrivatNotizToolTip", new ImageIcon(ResourceManager
                .getInstance().getResource("notebook.png")));
    }
    
    /**
     * Adds a note pointing to the "PN" form.
     */
    protected void performAction(final ActionEvent e) {
        SystemTools.setBusy(
                Start.getInstance().getMainFrame(), true);
        
        // The last argument is the page number, in the same position PageAction uses for its page.
        NavTarget t = new NavTarget(1, "PN", 1);
        
        AppContext.getInstance().getNotes().addNote(null, t);
        
        SystemTools.setBusy(
                Start.getInstance().getMainFrame(), false);
    }
}
