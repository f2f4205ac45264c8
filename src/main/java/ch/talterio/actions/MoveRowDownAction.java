/*
 * Labelled, iconed front for the MoveRowDownOp table operation: execution is forwarded to the
 * instance ActionFactory returns for MoveRowDownOp, set as delegate in the constructor.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.MoveRowDownOp;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.actions.ActionFactory;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

public class MoveRowDownAction extends DelegatingAction {
  private MoveRowDownAction() {
    super(
        "_tableSelection.actionMoveDown", //$NON-NLS-1$
        "_ZeileAbwaertsSchiebenToolTip", //$NON-NLS-1$
        new ImageIcon(ResourceManager.getInstance().getImageUrl("navigate_down.png"))); //$NON-NLS-1$

    this.setDelegate(ActionFactory.get(MoveRowDownOp.class));
  }
}
