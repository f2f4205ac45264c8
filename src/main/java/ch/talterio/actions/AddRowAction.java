/*
 * Gives the shared DeleteRowOp-style table operation AddRowOp its own label key, tooltip key and
 * icon by forwarding to the instance ActionFactory returns for AddRowOp.
 */
package ch.talterio.actions;

import ch.talterio.jastine.table.AddRowOp;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.actions.ActionFactory;
import ch.talterio.jfw.action.DelegatingAction;

import javax.swing.ImageIcon;

public class AddRowAction extends DelegatingAction {
  private AddRowAction() {
    super(
        "_tableSelection.actionAdd", //$NON-NLS-1$
        "_ZeileAnfuegenToolTip", //$NON-NLS-1$
        new ImageIcon(ResourceManager.getInstance().getImageUrl("row_add_after.png"))); //$NON-NLS-1$

    // The delegate is looked up through ActionFactory after super() and is not passed to the
    // superclass constructor.
    this.setDelegate(ActionFactory.get(AddRowOp.class));
  }
}
