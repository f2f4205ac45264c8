/*
 * Labelled, iconed front for the DeleteRowOp table operation: execution is forwarded to the
 * instance ActionFactory returns for DeleteRowOp, set as delegate in the constructor.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.DeleteRowOp;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.actions.ActionFactory;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

public class DeleteRowAction extends DelegatingAction {
  private DeleteRowAction() {
    super(
        "_tableSelection.actionDelete", //$NON-NLS-1$
        "_ZeileLoeschenToolTip", //$NON-NLS-1$
        new ImageIcon(ResourceManager.getInstance().getImageUrl("row_delete.png"))); //$NON-NLS-1$

    this.setDelegate(ActionFactory.get(DeleteRowOp.class));
  }
}
