/*
 * Works on the text component an action event targets: a calculator dialog runs over the main
 * frame, and a non-null result goes into the enclosing cell's model, then the tax model is flagged
 * dirty and the cell refreshed.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.view.cell.FormCell;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.TextComponentAction;
import ch.talterio.jfw.tools.Calculator;
import ch.talterio.jfw.ui.CalculatorDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * This action opens a calculator and the parent form cell takes over the
 * result.
 * 
 */

public class CalculatorAction extends TextComponentAction {
  private CalculatorAction() {
    super(
          "_menuItemRechner"); //$NON-NLS-1$

    putValue(SHORT_DESCRIPTION, Messages.getInstance().getString("_menuItemRechnerToolTip")); //$NON-NLS-1$
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0)); 
  }

  
  public void execute(ActionEvent e) {
    JTextComponent textComponent = getTextComponent(e);
    if (textComponent != null) {
      Calculator calculator = new Calculator();
      CalculatorDialog dialog = new CalculatorDialog(Start.getInstance().getMainFrame(),calculator, true);
      dialog.showDialog();
      // A null result leaves the cell and the dirty flag unchanged.
      if (calculator.getResult() != null) {
        try {
          // Assumes the text component's direct parent is a FormCell; any other parent throws
          // ClassCastException, which the catch absorbs, so the result is dropped.
          FormCell cell = (FormCell)textComponent.getParent();
          cell.getModel().setValue(calculator.getResult());
          // Reached only if setValue did not throw, so a failing setValue leaves the dirty flag
          // untouched.
          AppContext.getInstance().getTaxModel().setDirty(true);
          cell.getModel().refresh();
        }
        catch (Exception ex) {
          //Nothing to do in case of an exception
        }
      }
    }
  }

}
