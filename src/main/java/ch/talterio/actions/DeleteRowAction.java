package ch.talterio.actions;

import ch.talterio.jastine.table.DeleteRowOp;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.TableAction;

import javax.swing.ImageIcon;

public class DeleteRowAction extends TableAction {
  private DeleteRowAction() {
    super(
        "_tableSelection.actionDelete", //$NON-NLS-1$
        "_ZeileLoeschenToolTip", //$NON-NLS-1$
        new ImageIcon(ImageResources.getInstance().getImageUrl("row_delete.png"))); //$NON-NLS-1$

    this.setDelegate(ActionRegistry.getAction(DeleteRowOp.class));
  }
}
