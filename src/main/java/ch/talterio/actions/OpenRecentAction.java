package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.navigation.NavTarget;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jastine.pub.tg.nat.Workflow;
import ch.talterio.jfw.actions.ActionFactory;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

/**
 * OpenRecentAction
 */
public class OpenRecentAction extends MenuAction {

	/**
	 * The path of the document to open.
	 */
	private  String documentPath; 	

    /**
     * @param name action name
     * @param path path of the document to open
     */
    public OpenRecentAction(String name, String path) {
        super(name);
        documentPath = path;
    }

	/**
	 * Opens the document and navigates to the "HA" form.
	 */
	public void performAction(final ActionEvent e) {
		// Both checks apply only while there are unsaved changes (Save enabled). The user may
		// decline, and a pending save must succeed before another document replaces the current
		// one.
		if (ActionFactory.get(SaveAction.class).isEnabled()
				&& !Workflow.getInstance().confirmSave()) {
			return;
		}
		if (ActionFactory.get(SaveAction.class).isEnabled()
				&& !Workflow.getInstance().saveIfPending()) {
			return;
		}
			    
		// On failure the update is closed here. On success it stays open across the navigation,
		// and a page displayed by AppContext.show resets the count to zero.
		AppContext.getInstance().beginUpdate();
		boolean ok = Start.getInstance().openDocumentFromPath(documentPath);

		if (ok) {
			NavTarget t = new NavTarget(
					1, "HA", 1);
			Workflow.getInstance().navigate(t);
		} else {
			AppContext.getInstance().endUpdate();
		}	

	}

}
