/*
 * Routes all navigation through a single instance. navigate acts on the target's kind. Kind 0
 * opens a dialog chosen by class name, or a table dialog for the back-target class. Kind 1 shows a
 * form through AppContext and records it as the current target. Kind 3 shows a row form for one
 * table row. After a dialog closes, runWorkflow looks up the dialog's class name in workflows and
 * follows the target stored for the button that was pressed. confirmSave and confirmSaveForPrint
 * only set savePending; the actual saving happens later in saveIfPending.
 */
package ch.talterio.jastine.pub.tg.nat;

import ch.talterio.actions.StartDialogAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.K.FormDialog;
import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.navigation.NavTarget;
import ch.talterio.jastine.navigation.WorkflowListener;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.AppDialog;
import ch.talterio.jfw.ui.AppFrame;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Bildet die Verbindung zwischen den Formularen und Dialogen.
 */
public class Workflow implements WorkflowListener {

	final static Logger log = Logger.getLogger("jastine.pub.tg.nat.Workflow");

	/**
	 * classNameForId maps the ids 1, 2, 3, 5, 6, 7 and 8 to these class names.
	 */
	public static final String PLACEHOLDER_CLASS = "ch.talterio.jastine.pub.tg.nat.A";
	public static final int HOME_FORM_ID = 5;
	public static final String HOME_FORM_CLASS = "ch.talterio.jastine.pub.tg.nat.dialogs.StammdatenDialog";
	public static final int CHECK_FORM_ID = 6;
	public static final String CHECK_FORM_CLASS = "ch.talterio.jastine.pub.tg.nat.dialogs.ConfirmDialog";
	public static final String START_FORM_CLASS = "ch.talterio.jastine.pub.tg.nat.G.G";
	public static final String BACK_TARGET_CLASS = "ch.talterio.jastine.K.A";

	public static final int MANDANT_FORM_ID = 7;
	public static final String MANDANT_DIALOG_CLASS = "ch.talterio.jastine.pub.tg.nat.dialoge.DlgImportChooseMandant";
	public static final int PATH_FORM_ID = 8;
	public static final String PATH_DIALOG_CLASS = "ch.talterio.jastine.pub.tg.nat.dialoge.DlgImportChoosePath";

	private static Workflow instance = null;

	/**
	 * Keys are fully qualified dialog class names. Values are WorkflowEntry objects holding the
	 * back, forward, cancel and ok targets.
	 */
	private HashMap workflows = null;

	/**
	 * Set to true by the two confirm methods and cleared by saveIfPending before it saves.
	 */
	private boolean savePending = false;
	/**
	 * Set by onJump depending on the source and target, and cleared when a table dialog is opened.
	 */
	private static NavTarget pendingTarget = null;

	/**
	 * The last kind 1 target that was shown. reopenCurrent and openTableDialog both read it.
	 */
	private static NavTarget currentTarget = null;

	private Workflow() {

		workflows = new HashMap();
		// Constructor arguments are in the order back, forward, cancel, ok. For the home dialog,
		// back and cancel return to the placeholder class, and forward and ok show form "HA" at
		// row 1.
		workflows.put(HOME_FORM_CLASS, new WorkflowEntry(new NavTarget(
				0, PLACEHOLDER_CLASS), new NavTarget(
				1, "HA", 1), new NavTarget(
				0, PLACEHOLDER_CLASS), new NavTarget(
				1, "HA", 1)));
		// There is an entry, but every target is null, so runWorkflow finds it and then navigates
		// nowhere.
		workflows.put(CHECK_FORM_CLASS, new WorkflowEntry(null, null, null,
				null));

		// In the path dialog, OK opens the mandant dialog. In the mandant dialog, cancel returns
		// to the path dialog, so the user can move back and forth between the two.
		workflows.put(PATH_DIALOG_CLASS, new WorkflowEntry(null, null,
				new NavTarget(0, PLACEHOLDER_CLASS),
				new NavTarget(0, MANDANT_DIALOG_CLASS)));

		workflows.put(MANDANT_DIALOG_CLASS, new WorkflowEntry(null, null,
				new NavTarget(0, PATH_DIALOG_CLASS), null));

	}

	/**
	 * liefert die Instanz der Workflow-Klasse
	 */

	public static Workflow getInstance() {

		// The instance is created on the first call and reused after that.
		if (instance == null)
			instance = new Workflow();

		return instance;

	}

	/**
	 * liefert den Klassennamen für eine FormId
	 */

	public String classNameForId(int formId) {

		// Ids without a case, such as 4, return null.
		switch (formId) {

		case 1:
			return PLACEHOLDER_CLASS;
		case 2:
			return START_FORM_CLASS;

		case 3:
			return BACK_TARGET_CLASS;

		case HOME_FORM_ID:
			return HOME_FORM_CLASS;

		case CHECK_FORM_ID:
			return CHECK_FORM_CLASS;

		case MANDANT_FORM_ID:
			return MANDANT_DIALOG_CLASS;

		case PATH_FORM_ID:
			return PATH_DIALOG_CLASS;
		}

		return null;

	}
	/**
	 * An id that classNameForId does not know produces a kind 0 target whose class name is null.
	 */
	public NavTarget commandFor(int formId) { return new NavTarget(0, classNameForId(formId)); }

	/**
	 * springt zu einer übergeben Form
	 */

	public void navigate(NavTarget target) {

		// A null target falls back to showing form "HA" at row 1, and that target becomes the
		// current one.
		if (target != null) {

			if (target.getKind() != -1)
				System.out.println("springe zu: " + target.getFormId() + " "
						+ target.getRowIndex() + " ");

			String targetName = target.getFormId();

			// Target kinds other than 0, 1 and 3 reach no case and do nothing.
			switch (target.getKind()) {

			case 0: {

				// The back-target class opens the target as a table dialog and clears
				// pendingTarget. Every other kind 0 class name is passed to openForm.
				if (target.getFormId() == BACK_TARGET_CLASS) {

					openTableDialog(target);
					pendingTarget = null;
					break;
				} else {

					openForm(target.getFormId());
					break;
				}

			}

			case 1: {

				currentTarget = target;

				AppContext.getInstance().showForm(target.getFormId(),
						target.getRowIndex());
				break;
			}

			case 3: {

				// rowForm

				if (targetName.equals("LB")) {

					showRowForm(((TableElement) AppContext.getInstance()
							.getDataModel().getElement("StaticElements")
							.getElement("LA1_TblLieg")).getRowAt(target
							.getRowIndex()), "LA", "LB");

					break;

				} else if (targetName.equals("KD")) {

					showRowForm(((TableElement) AppContext.getInstance()
							.getDataModel().getElement("StaticElements")
							.getElement("HA1_TblKinder")).getRowAt(target
							.getRowIndex()), "KI", "KD");

					break;

				} else if (targetName.equals("KB")) {

					showRowForm(((TableElement) AppContext.getInstance()
							.getDataModel().getElement("StaticElements")
							.getElement("HA1_TblKinder")).getRowAt(target
							.getRowIndex()), "KI", "KB");

					break;

				} else if (targetName.equals("KC")) {

					showRowForm(((TableElement) AppContext.getInstance()
							.getDataModel().getElement("StaticElements")
							.getElement("HA1_TblKinder")).getRowAt(target
							.getRowIndex()), "KI", "KC");

					break;

				}

				break;

			}

			}

		} else {
			log.debug("Formular noch nicht implementiert!");
			currentTarget = new NavTarget(1, "HA", 1);
			AppContext.getInstance().showForm(currentTarget.getFormId(),
					currentTarget.getRowIndex());
		}

	}

	/**
	 * open rowForm
	 */

	private void showRowForm(ElementContainer row, String tableFormCode, String rowFormCode) {

		// The declaration entry of the table form is looked up first, and the row form is then
		// shown inside it.
		DeclarationEntry formEntry = AppContext.getInstance()
				.getStructure().getEntry(tableFormCode);

		AppContext.getInstance().showRow(formEntry, rowFormCode, row, 1);
	}

	/**
	 * lädt das zentrale Formular neu
	 */

	public void reopenCurrent() {

		// If the current target is the start-form class, it is swapped for form "HA" at row 1. If
		// no target is recorded, navigate(null) also ends at "HA" row 1.
		if (currentTarget != null && currentTarget.getFormId().equals(START_FORM_CLASS))
			currentTarget = new NavTarget(1, "HA", 1);

		navigate(currentTarget);

	}

	/**
	 * öffnet das Formular bzw. den Dialog zum übergebenen Klassennamen und
	 * führt anschliessend den zugehörigen Workflow aus.
	 * 
	 * @param target
	 *            Klassenname des Ziels
	 */

	public void openForm(String target) {

		// The placeholder class runs StartDialogAction with a null event. The start-form class
		// leads to printing: first confirmation, then saving if a save is pending, then
		// printDocument. Any other class is created as a dialog owned by the main frame. It is
		// shown, and the button it returns is passed to runWorkflow.
		if (PLACEHOLDER_CLASS.equals(target)) {

			ch.talterio.jfw.actions.ActionFactory.get(StartDialogAction.class).actionPerformed(null);
			return;

		} else if(START_FORM_CLASS.equals(target)) {

			if (confirmSaveForPrint()) {

				saveIfPending();
				Start.getInstance().printDocument();

			}

			return;

		}

		AppDialog dlg = createDialog(target, Start.getInstance()
				.getMainFrame());

		runWorkflow(dlg, dlg.showDialog());

	}

	/**
	 * öffnet eine Tabelle als Dialog
	 */

	public void openTableDialog(NavTarget target) {

		String viewName = target.getViewName();
		int left = target.getLeft();
		int top = target.getTop();

		String viewType = target.getViewType();
		int row = target.getRow();
		int column = target.getColumn();

		// Defaults apply only when the target carries neither a view name nor a view type. The
		// known table forms then get a TABLE view at left 0, top 0 and column 2. Their rows are 1
		// to 8 in this order: PA1, PB1, FA1, HA4, BA1 M, BA1 F, PC1, PD1. Other form names keep
		// the target's own values.
		if (viewName == null && viewType == null) {

			if (target.getForm().getName().equals("PA1_Tbl")) {
				viewName = null;
				left = 0;
				top = 0;
				viewType = "TABLE";
				row = 1;
				column = 2;
			} else if (target.getForm().getName().equals("PB1_Tbl")) {
				viewName = null;
				left = 0;
				top = 0;
				viewType = "TABLE";
				row = 2;
				column = 2;
			} else if (target.getForm().getName().equals("FA1_Tbl")) {
				viewName = null;
				left = 0;
				top = 0;
				viewType = "TABLE";
				row = 3;
				column = 2;
			} else if (target.getForm().getName().equals("HA4_Tbl")) {
				viewName = null;
				left = 0;
				top = 0;
				viewType = "TABLE";
				row = 4;
				column = 2;
			} else if (target.getForm().getName().equals("BA1_TblM")) {
				viewName = null;
				left = 0;
				top = 0;
				viewType = "TABLE";
				row = 5;
				column = 2;
			} else if (target.getForm().getName().equals("BA1_TblF")) {
				viewName = null;
				left = 0;
				top = 0;
				viewType = "TABLE";
				row = 6;
				column = 2;
			} else if (target.getForm().getName().equals("PC1_Tbl")) {
				viewName = null;
				left = 0;
				top = 0;
				viewType = "TABLE";
				row = 7;
				column = 2;
			} else if (target.getForm().getName().equals("PD1_Tbl")) {
				viewName = null;
				left = 0;
				top = 0;
				viewType = "TABLE";
				row = 8;
				column = 2;
			}
		}

		// Missing row data is taken from the form found for currentTarget's form id and row index,
		// so a kind 1 target must have been shown beforehand.
		if (target.getRowData() == null) {

			target.setRowData(AppContext.getInstance()
					.findForm(currentTarget.getFormId(),
							currentTarget.getRowIndex()));

		}

		// The dialog is owned by whichever window is active. It is built with the Frame
		// constructor when that window is a Frame, and with the Dialog constructor otherwise.
		Window topWindow = KeyboardFocusManager
				.getCurrentKeyboardFocusManager().getActiveWindow();

		if (topWindow instanceof Frame) {

			(new FormDialog((Frame) topWindow, target.getForm(), target.getRowData(),
					target.getFormData(), viewName, left, top, viewType, row, column))
					.showDialog();

		} else {

			(new FormDialog((Dialog) topWindow, target.getForm(), target.getRowData(),
					target.getFormData(), viewName, left, top, viewType, row, column))
					.showDialog();

		}

	}

	/**
	 * A button code other than forward, back, OK or cancel leaves the target null, so nothing
	 * happens. Example: closing the path dialog with OK gives a kind 0 target for the mandant
	 * class. navigate passes it to openForm, which creates and shows that dialog.
	 */
	public void runWorkflow(AppDialog dialog, int button) {

		String className = dialog.getClass().getName();
		WorkflowEntry entry = (WorkflowEntry) workflows.get(className);
		NavTarget target = null;

		if (entry == null) {
			System.out.println("zu " + className + " gibt es noch keinen Workflow");
			return;
		}

		if (button == BaseDialog.FORWARD)
			target = entry.getForwardTarget();
		if (button == BaseDialog.BACK)
			target = entry.getBackTarget();
		if (button == BaseDialog.OK)
			target = entry.getOkTarget();
		if (button == BaseDialog.CANCEL)
			target = entry.getCancelTarget();

		if (target != null) {
			navigate(target);
		}

	}

	/**
	 * factory-methode: erzeugt eine Instanz der übergebenen Dialog-Klasse
	 * über deren ersten Konstruktor mit dem Eigentümer als Parameter.
	 * Bei Exceptions wird diese geloggt und null geliefert.
	 */

	public AppDialog createDialog(String className, AppFrame owner) {

		try {

			// Failures all end in the catch below: an unknown class name, a first constructor that
			// does not take exactly one argument, or a class that is not an AppDialog.
			Class dlgClass = Class.forName(className);
			java.lang.reflect.Constructor c = null;

			AppDialog dlg = null;

			c = dlgClass.getConstructors()[0];
			dlg = (AppDialog) c.newInstance(
					new Object[] { owner });
			return dlg;

		} catch (Exception ex) {
			log.error("Exception in createDialog() occurred", ex);
			return null;
		}

	}

	public void onShow() {
	}

	public void onHide() {
	}

	/**
	 * UTILITAETSMETHODEN
	 */

	/**
	 * merkt sich je nach Quelle und Ziel das ausstehende Ziel und springt
	 * danach zum Ziel
	 */

	@Override
	public void onJump(NavTarget source, NavTarget target) {

		// The checks run in order, and later ones override earlier ones. A source of "HA" is
		// stored first. A target of "CC" stores the source again. A kind 0 target that is not the
		// back-target class clears the stored value last, so the clearing always wins. A null
		// target prints a message and then falls back as navigate(null) does.
		if (source != null && source.getFormId().equals("HA"))
			pendingTarget = source;

		if (target != null && target.getFormId().equals("CC"))
			pendingTarget = source;

		if (target != null && target.getKind() == 0
				&& target.getFormId() != BACK_TARGET_CLASS)
			pendingTarget = null;

		if (target == null) {

			System.out
					.println("Kann Formular nicht aufrufen, da das Sprungziel nicht aufgerufen werden kann!");

		}

		navigate(target);

	}

	public boolean confirmSave() {

		// An unchanged model returns true without asking. Yes marks a save as pending. No clears
		// the model's changed flag without saving. Cancel, or any other answer, returns false and
		// leaves savePending unchanged.
		if (AppContext.getInstance().getDataModel().hasChanged()) {

			log.debug("Datenmodell hat sich geändert!!");

			int answer = MessageDialogs.ask(Messages.getInstance()
					.format("_ProgramName",
							new String[] { String.valueOf(2013) }),
							"_FrageFuerSpeichern", JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
			if (answer == JOptionPane.YES_OPTION) {
				savePending = true;
				return true;
			} else if (answer == JOptionPane.NO_OPTION) {
				savePending = false;
				AppContext.getInstance().getDataModel().clearChanged();
				return true;
			}

			return false;

		} else {
			return true;
		}

	}

	/**
	 * liefert, ob noch gespeichert werden muss
	 */

	public boolean isSavePending() {
		return savePending;
	}

	public boolean confirmSaveForPrint() {

		// Only OK and cancel are offered here. OK marks a save as pending, and every other answer
		// returns false.
		if (AppContext.getInstance().getDataModel().hasChanged()) {
			System.out.println("Datenmodell hat sich geändert!!");

			int answer = MessageDialogs.ask(Messages.getInstance()
					.format("_ProgramName",
							new String[] { String.valueOf(2013) }),
							"_FrageFuerSpeichernPrint", JOptionPane.INFORMATION_MESSAGE,
							JOptionPane.OK_CANCEL_OPTION);

			if (answer == JOptionPane.OK_OPTION) {
				savePending = true;
				return true;
			}

			return false;

		} else {
			return true;
		}

	}

	public boolean saveIfPending() {

		if (savePending) {

			// The flag is cleared before saving, so a failed save returns false but does not leave
			// the save marked as pending.
			savePending = false;

			return (Start.getInstance().saveDocument(Start.getInstance().getCurrentDocument()));

		} else {
			return true;
		}

	}

	/**
	 * Innere Klasse für die Sprungziele eines Workflows
	 * 
	 */

	private class WorkflowEntry {

		/**
		 * The two-argument constructor sets only back and forward, so the cancel and ok targets
		 * stay null.
		 */
		private NavTarget backTarget;
		private NavTarget forwardTarget;
		private NavTarget cancelTarget;
		private NavTarget okTarget;

		public WorkflowEntry(NavTarget back, NavTarget forward) {

			backTarget = back;
			forwardTarget = forward;
		}

		public WorkflowEntry(NavTarget back, NavTarget forward, NavTarget cancel,
				NavTarget ok) {

			backTarget = back;
			forwardTarget = forward;
			cancelTarget = cancel;
			okTarget = ok;
		}

		public NavTarget getForwardTarget() {
			return forwardTarget;
		}

		public NavTarget getBackTarget() {
			return backTarget;
		}

		public NavTarget getOkTarget() {
			return okTarget;
		}

		public NavTarget getCancelTarget() {
			return cancelTarget;
		}

		@Override
		public String toString() {

			// Lists the four targets in the order back, forward, cancel, ok, separated by spaces.
			return backTarget + " " + forwardTarget + " " + cancelTarget + " "
					+ okTarget;

		}

	}

}
