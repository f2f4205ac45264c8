/*
 * Built per print group: the group's title becomes the label and its form name is kept to navigate
 * to that form, with a null hierarchy, while the main frame shows busy.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.PrintGroup;
import ch.talterio.jastine.navigation.NavTarget;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.event.ActionEvent;

/**
 * Action for opening the form of a print group.
 */
public class OpenFormAction extends MenuAction {

  /**
   * Form name captured at construction; the PrintGroup itself is not kept.
   */
  private String formName;
  
  private OpenFormAction(PrintGroup printGroup) {
    super(printGroup.getTitle());
    formName = printGroup.getFormName();
  }

  protected void execute(ActionEvent e) {
    SystemTools.setBusy(Start.getInstance().getMainFrame(), true);

    NavTarget target = new NavTarget(1, formName, 1);
    AppContext.getInstance().getNavigator().navigate(null, target);
    
    SystemTools.setBusy(Start.getInstance().getMainFrame(), false);
  }

}
