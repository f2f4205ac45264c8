package ch.talterio.actions;

import ch.talterio.jastine.table.SelectableTable;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.ActionManager;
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
        setDelegate(ActionManager.getAction(SelectableTable.class));
    }
}
