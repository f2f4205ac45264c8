package ch.talterio.actions;

import ch.talterio.jastine.table.AddRowOp;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.TableAction;

import javax.swing.ImageIcon;

public class AddRowAction extends TableAction {
  private AddRowAction() {
    super(
        "_tableSelection.actionAdd", //$NON-NLS-1$
        "_ZeileAnfuegenToolTip", //$NON-NLS-1$
        new ImageIcon(ImageResources.getInstance().getImageUrl("row_add_after.png"))); //$NON-NLS-1$

    this.setDelegate(ActionRegistry.getAction(AddRowOp.class));
  }
}
