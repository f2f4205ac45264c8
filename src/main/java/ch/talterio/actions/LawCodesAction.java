/*
 * Menu action, bound to F1, that gathers law-code lookup keys for the current context into a
 * command list and executes it through the application context. The keys are added in order: those
 * of the focused field if it is a law code field, then the current entry's form code joined with
 * its stage, then the form code alone. Callers can preset a focus component through the setter; it
 * is used once and then cleared, otherwise the permanent focus owner is used. The update batch and
 * busy cursor are released in a finally block around the execution.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.CommandList;
import ch.talterio.jastine.ComponentUtils;
import ch.talterio.jastine.form.controls.fields.LawCodeField;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * LawCodesAction
 */
public class LawCodesAction extends MenuAction {

	/**
	 * Focus component preset from outside; the next performAction consumes it and resets it to
	 * null.
	 */
	private Component focusComponent = null;

	/**
	 * Constructor
	 */
	private LawCodesAction() {
		super("_menuItemWegleitung", "_menuItemWegleitungToolTip", new ImageIcon(ResourceManager.getInstance().getResource("codes_of_law.png")));
		 this.putValue(
	                ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
	}

	/**
	 * Collects the law codes of the focused field and the current form and executes them.
	 */
	protected void performAction(final ActionEvent e) {
        SystemTools.setBusy(
                Start.getInstance().getMainFrame(), true);
        AppContext.getInstance().beginUpdate();

        CommandList list = new CommandList(null);

        Component fc = this.getFocusComponent();
        if (fc == null) {
            fc = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                    .getPermanentFocusOwner();
        } else {
            this.setFocusComponent(null);
        }
        Component c = ComponentUtils.findOwner(fc);

        LawCodeField lawCodeField = null;
        if (c instanceof LawCodeField) {
            lawCodeField = (LawCodeField) c;
        }

        if (lawCodeField != null && lawCodeField.getLawCodes() != null) {
            list.add(lawCodeField.getLawCodes());
        }

        if (AppContext.getInstance().getCurrentEntry() != null) {
            // Example: form code HA at stage 3 gives HA3. A null code would give "null3", which is
            // why the code is checked before this value is added.
            String entryID = AppContext.getInstance().getCurrentEntry()
                    .getFormType().getCode() + "" +
                    AppContext.getInstance().getCurrentEntry().getStage();

            if (AppContext.getInstance().getCurrentEntry().getFormType().getCode() != null) {
                list.add(entryID);
            }
            // The plain form code is added after the staged ID, so the list runs from most to
            // least specific key.
            entryID = AppContext.getInstance().getCurrentEntry().getFormType().getCode();
            if (entryID != null) {
                list.add(entryID);
            }
        }

        try {
            AppContext.getInstance().execute(list);
        } finally {
            AppContext.getInstance().endUpdate();

            SystemTools.setBusy(
                    Start.getInstance().getMainFrame(), false);
        }
    }

	/**
	 * @param focusComponent the focusComponent to set
	 */
	public void setFocusComponent(final Component focusComponent) {
		this.focusComponent = focusComponent;
	}

	/**
	 * @return the focusComponent
	 */
	public Component getFocusComponent() {
		return focusComponent;
	}

}
