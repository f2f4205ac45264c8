/*
 * Forward action, bound to Ctrl+W, that normally runs the standard action behaviour. On stage 4 of
 * the form whose type code is "HA" it changes meaning: it stays enabled even when asked to
 * disable, and when triggered it runs the print action instead.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.pub.actions.StandardAction;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.actions.ActionFactory;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * ForwardAction
 */
public class ForwardAction extends StandardAction {
    
    /**
     * Constructor
     */
    private ForwardAction() {
        super("_menuItemWeiter", "_menuItemWeiterToolTip", new ImageIcon(ResourceManager.getInstance()
                .getResource("arrow_right_green.png")));
        this.putValue(ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_W, Event.CTRL_MASK));
    }
    
    /**
     * Stays enabled on stage 4 of the "HA" form.
     */
    @Override
    public void setEnabled(boolean newValue) {
    	// Only a disable request is overridden; enabling always passes straight through.
    	if (!newValue) {
    		DeclarationEntry e = AppContext.getInstance().getCurrentEntry();
    		
    		// The constant comes first in equals, so a null form code gives false rather than an
    		// exception.
    		if (e != null && "HA".equals(e.getFormType().getCode()) && e.getStage() == 4) {
    			super.setEnabled(true);

    			return;
    		}
    	}
    	super.setEnabled(newValue);
    }
 
    /**
     * Delegates to the print action on stage 4 of the "HA" form.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
    	DeclarationEntry fe = AppContext.getInstance().getCurrentEntry();
		
		if (fe != null && "HA".equals(fe.getFormType().getCode()) && fe.getStage() == 4) {
			// The print action receives a null event, so it sees no action command.
			ActionFactory.get(PrintAction.class).actionPerformed(null);
		} else {
			super.actionPerformed(e);
		}    	
    }
}
