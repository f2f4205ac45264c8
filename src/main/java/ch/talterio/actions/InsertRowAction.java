package ch.talterio.actions;

import ch.talterio.jastine.table.InsertRowOp;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.TableAction;

import javax.swing.ImageIcon;

public class InsertRowAction extends TableAction {
  private InsertRowAction() {
    super(
        "_tableSelection.actionInsert", //$NON-NLS-1$
        "_ZeileEinfuegenToolTip", //$NON-NLS-1$
        new ImageIcon(ImageResources.getInstance().getImageUrl("row_add_before.png"))); //$NON-NLS-1$

    this.setDelegate(ActionRegistry.getAction(InsertRowOp.class));
  }
}
