/*
 * Action that moves a table row up by delegating to the MoveRowUpOp instance obtained from the
 * action factory. This class only supplies the label, tooltip and arrow icon.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.MoveRowUpOp;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.actions.ActionFactory;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

/**
 * MoveUpAction
 */
public class MoveUpAction extends DelegatingAction {
    /**
     * Constructor
     */
    private MoveUpAction() {
        super("_tableSelection.actionMoveUp", "_ZeileAufwaertsSchiebenToolTip", new ImageIcon(ResourceManager
                .getInstance().getResource("navigate_up.png")));
        setDelegate(ActionFactory.get(MoveRowUpOp.class));
    }
}
