package ch.talterio.actions;

import ch.talterio.jastine.table.MoveRowDownOp;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.TableAction;

import javax.swing.ImageIcon;

public class MoveRowDownAction extends TableAction {
  private MoveRowDownAction() {
    super(
        "_tableSelection.actionMoveDown", //$NON-NLS-1$
        "_ZeileAbwaertsSchiebenToolTip", //$NON-NLS-1$
        new ImageIcon(ImageResources.getInstance().getImageUrl("navigate_down.png"))); //$NON-NLS-1$

    this.setDelegate(ActionRegistry.getAction(MoveRowDownOp.class));
  }
}
