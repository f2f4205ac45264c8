/*
 * Labelled, iconed front for the InsertRowOp table operation: execution is forwarded to the
 * instance ActionFactory returns for InsertRowOp, set as delegate in the constructor.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.InsertRowOp;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.actions.ActionFactory;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

public class InsertRowAction extends DelegatingAction {
  private InsertRowAction() {
    super(
        "_tableSelection.actionInsert", //$NON-NLS-1$
        "_ZeileEinfuegenToolTip", //$NON-NLS-1$
        new ImageIcon(ResourceManager.getInstance().getImageUrl("row_add_before.png"))); //$NON-NLS-1$

    this.setDelegate(ActionFactory.get(InsertRowOp.class));
  }
}
