/*
 * Menu action, bound to Alt+F4, that closes the application through the start singleton. The
 * constructor passes the resource keys for label and tooltip to the base class.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * ExitAction
 */
public class ExitAction extends MenuAction {
    /**
     * Constructor
     */
    private ExitAction() {
        super("_menuItemBeenden", "_menuItemBeendenToolTip");
        this.putValue(ACCELERATOR_KEY, KeyStroke
                .getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK));
    }
    
    /**
     * Closes the application.
     */
    protected void performAction(final ActionEvent e) {
        Start.getInstance().closeApplication(true);
    }
}
