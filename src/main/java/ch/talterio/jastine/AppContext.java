package ch.talterio.jastine;

import ch.talterio.jastine.context.ContextSettings;
import ch.talterio.jastine.form.view.cell.FormCell;
import ch.talterio.jastine.model.CodeLists;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.Declaration;
import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.ModelFactory;
import ch.talterio.jastine.model.OrderItem;
import ch.talterio.jastine.navigation.NavTarget;
import ch.talterio.jastine.navigation.Navigator;
import ch.talterio.jastine.navigation.WorkflowListener;
import ch.talterio.jastine.pdf.PdfDocument;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.history.History;
import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.validation.core.Validator;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Kontext der Formulare: das aktuelle Datenmodell mit seiner Struktur, das angezeigte Formular
 * und seine Seite, Navigation, Verlauf, Druck-/Exportzustände und der Wartezustand.
 */
public class AppContext {

	/**
	 * Created on first use in getInstance; all callers share this one context.
	 */
	private static AppContext instance;

	private Application application;
	private final List<PageListener> pageListeners = new ArrayList<>();
	private final Navigator navigator = new Navigator(this);
	private final Session session = new Session(this);
	private final Notes notes = new Notes(this);
	/** Datenmodell der geöffneten Erklärung; ohne Erklärung ein leeres (Menüs, Abfragen ohne Dokument). */
	private DataModel model;
	private OrderManager orderManager;
	private ContextSettings settings;
	private DeclarationEntry currentEntry;
	private FormPage currentPage;
	/** Gespeicherte Zustände (Zustand, Druckzustand, Flags) vor Druck/Export. */
	private Map<DeclarationEntry, int[]> savedStates;
	/**
	 * updates is the nesting depth of beginUpdate, and viewPending records a redraw requested
	 * while updates > 0. waits is the nesting depth of beginWait.
	 */
	private int updates;
	private boolean viewPending;
	private int waits;

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	/** Verlauf zurück/vorwärts zeigt seine Seiten über den Navigator; noch keine Erklärung geöffnet. */
	public void initialize() {
		// History entries are NavTargets, and back/forward navigates to them without a source
		// (null).
		History.getInstance().setNavigator(page -> navigator.navigate(null, (NavTarget) page));
		setDataModel(null);
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public void addPageListener(PageListener listener) {
		pageListeners.add(listener);
	}

	public void setWorkflow(WorkflowListener workflow) {
		navigator.setWorkflow(workflow);
	}

	/** Setzt das Datenmodell der geöffneten Erklärung (null: keine); das angezeigte Formular fällt weg. */
	public void setDataModel(DataModel model) {
		// The shown form and the history go first, so no page of the old model stays visible.
		clearCurrent();
		// this.model is never null afterwards, because without a declaration the factory supplies
		// an empty model. The validator still gets the argument as passed, so for it null means no
		// declaration.
		this.model = model != null ? model : getModelFactory().createModel();
		// Print order and saved states belong to the old model and are dropped with it.
		orderManager = null;
		savedStates = null;
		Validator.getInstance().setModel(model);
	}

	public DataModel getDataModel() {
		return model;
	}

	public DataModel getModel() {
		return model;
	}

	public DataModel getTaxDocument() {
		return model;
	}

	public DataModel getTaxModel() {
		return model;
	}

	public DataModel getRootContainer() {
		return model;
	}

	public DataModel getDeclaration() {
		return model;
	}

	public Declaration getStructure() {
		return model.getStructure();
	}

	public ModelFactory getModelFactory() {
		return ModelFactory.getInstance();
	}

	public CodeLists getCodeLists() {
		return CodeLists.getInstance();
	}

	public ContextSettings getSettings() {
		if (settings == null) {
			settings = new ContextSettings();
		}
		return settings;
	}

	/** Gebietsschema für Werte (das der Erklärung). */
	public Locale getLocaleSettings() {
		return model.getLocale();
	}

	public Navigator getNavigator() {
		return navigator;
	}

	public Session getSession() {
		return session;
	}

	public Notes getNotes() {
		return notes;
	}

	/** Reihenfolge für Weiter/Zurück, wie die Anwendung sie nennt. */
	public String getNavigationSequence() {
		return application != null ? application.getNavigationSequence() : "Navigationssequenz";
	}

	// ---------------------------------------------------------------- Formulare anzeigen

	/**
	 * Zeigt die Seite page des Formulars formId: ein Eintragsname ("HA", "LB.2") oder ein
	 * Formularcode (dann das angezeigte Formular, wenn es diesen Code hat, sonst sein erster Eintrag).
	 */
	public void showForm(String formId, int page) {
		DeclarationEntry entry = findForm(formId, page);
		if (entry != null) {
			show(entry, page);
		}
	}

	/** Zeigt das Zeilenformular rowFormCode (z.B. LB) der Zeile row unter dem Eintrag parent (z.B. LA). */
	public void showRow(DeclarationEntry parent, String rowFormCode, ElementContainer row, int page) {
		for (Iterator<DeclarationEntry> i = getStructure().getChildren(parent); i.hasNext();) {
			DeclarationEntry entry = i.next();
			if (entry.getRow() == row && entry.getFormType().getCode().equals(rowFormCode)) {
				show(entry, page);
				return;
			}
		}
	}

	/** Der Eintrag zu formId (siehe showForm; die Seite des Ziels spielt für die Suche keine Rolle), null wenn es ihn nicht gibt. */
	public DeclarationEntry findForm(String formId, int page) {
		Declaration structure = getStructure();
		if (formId == null) {
			return null;
		}
		// Lookup order: entry name first, then the displayed entry if its form code equals formId,
		// then the entry the structure names for that code.
		DeclarationEntry entry = structure.getEntry(formId);
		if (entry == null && currentEntry != null && currentEntry.getFormType().getCode().equals(formId)) {
			entry = currentEntry;
		}
		if (entry == null && structure.getEntryName(formId) != null) {
			entry = structure.getEntry(structure.getEntryName(formId));
		}
		return entry;
	}

	private void show(DeclarationEntry entry, int page) {
		// The page is clamped to 1..page count. Page 0 becomes 1, and page 5 of a three-page form
		// becomes 3.
		page = Math.max(1, Math.min(page, entry.getFormType().getPageCount()));
		NavTarget target = new NavTarget(1, entry.getName(), page);
		// die Eingabe im fokussierten Feld zuerst ins Modell (wie mit Enter), dann erst die Seite melden
		Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		// Only text fields inside a form cell are committed; other focused fields are left alone.
		if (focus instanceof JTextField && SwingUtilities.getAncestorOfClass(FormCell.class, focus) != null) {
			((JTextField) focus).postActionEvent();
		}
		// Listeners get beginNavigation before the old page is hidden, and showPage after the new
		// page is current.
		for (PageListener listener : pageListeners) {
			listener.beginNavigation(target.toString());
		}
		hideCurrent();
		entry.setStage(page);
		currentEntry = entry;
		currentPage = new FormPage(entry, page);
		for (PageListener listener : pageListeners) {
			listener.showPage(currentPage);
		}
		// The target is recorded only after the listeners have shown the page.
		History.getInstance().add(target);
		// eine angezeigte Seite beendet offene Warte-/Aktualisierungszustände (Öffnen, Neu)
		updates = 0;
		viewPending = false;
		if (waits > 0) {
			waits = 0;
			setBusy(false);
		}
	}

	private void hideCurrent() {
		if (currentPage != null) {
			for (PageListener listener : pageListeners) {
				listener.hidePage(currentPage);
			}
		}
		currentPage = null;
		currentEntry = null;
	}

	public FormPage getCurrentPage() {
		return currentPage;
	}

	public DeclarationEntry getCurrentEntry() {
		return currentEntry;
	}

	/** Das angezeigte Formular ohne Seite, Verlauf geleert. */
	public void clearCurrent() {
		hideCurrent();
		History.getInstance().clear();
	}

	/** Zurück in den Ausgangszustand: kein Formular, kein Warten. */
	public void reset() {
		clearCurrent();
		updates = 0;
		viewPending = false;
		waits = 0;
		setBusy(false);
	}

	/** Zeichnet die angezeigte Seite neu (während beginUpdate/endUpdate erst am Ende). */
	public void updateView() {
		// Inside an update only the request is noted; endUpdate redraws once at the outermost end.
		if (updates > 0) {
			viewPending = true;
		} else if (currentPage != null) {
			currentPage.revalidate();
			currentPage.repaint();
		}
	}

	public void beginUpdate() {
		updates++;
	}

	public void endUpdate() {
		// Calls without a matching beginUpdate are ignored, so the count never drops below zero.
		if (updates > 0 && --updates == 0 && viewPending) {
			viewPending = false;
			updateView();
		}
	}

	/** Wartezustand: Sanduhr über dem Hauptfenster bis zum letzten endWait (oder der nächsten angezeigten Seite). */
	public void beginWait() {
		// Only the first beginWait sets the busy state; nested calls just count.
		if (waits++ == 0) {
			setBusy(true);
		}
	}

	public void endWait() {
		// Extra endWait calls after the count reached zero are ignored.
		if (waits > 0 && --waits == 0) {
			setBusy(false);
		}
	}

	private void setBusy(boolean busy) {
		// Without a running application or main window, the busy state is only counted, not shown.
		Component window = JfwApplication.current != null ? JfwApplication.current.getMainWindow() : null;
		if (window != null) {
			SystemTools.setBusy(window, busy);
		}
	}

	/** Zeigt die Wegleitung an der Stelle des ersten Schlüssels der Liste, den sie kennt. */
	public void execute(CommandList list) {
		// Only an application implementing HelpHost can show the guide; otherwise nothing happens.
		if (application instanceof HelpHost) {
			((HelpHost) application).showHelpPage(ResourceManager.getInstance().getResource("Wegleitung.pdf"), list);
		}
	}

	// ---------------------------------------------------------------- Druck und Export

	/** Merkt sich die Zustände der Einträge (der Druck setzt sie danach mit prepare(PdfDocument.STATE_EXCLUDED)); neue Druckfolge. */
	public void prepareForPrint() {
		// The next getOrderManager builds a fresh order manager from the current entries.
		saveStates();
		orderManager = null;
	}

	/** Zustände wiederherstellen und die Seite neu zeichnen. */
	public void cleanUpAfterPrint() {
		restoreState();
		updateView();
	}

	/** Merkt sich die Zustände und bereitet alle Einträge für den Export vor (prepare(PdfDocument.STATE_EXCLUDED)). */
	public void prepareExport() {
		saveStates();
		prepareEntries();
	}

	/** Aktive Einträge zur Ausgabe vorbereiten, die übrigen ausschliessen (DeclarationEntry.prepare(PdfDocument.STATE_EXCLUDED)). */
	private void prepareEntries() {
		for (Iterator<DeclarationEntry> i = getStructure().getEntries(); i.hasNext();) {
			i.next().prepare(PdfDocument.STATE_EXCLUDED);
		}
	}

	/** Setzt die vor Druck/Export gemerkten Zustände zurück. */
	public void restoreState() {
		if (savedStates == null) {
			return;
		}
		for (Map.Entry<DeclarationEntry, int[]> saved : savedStates.entrySet()) {
			DeclarationEntry entry = saved.getKey();
			// Layout of the saved array: [0] state, [1] print state, [2] flags.
			entry.setState(saved.getValue()[0]);
			entry.setPrintState(saved.getValue()[1]);
			// All flag bits are cleared first, so flags set during print or export do not survive
			// next to the saved ones.
			entry.clearFlag(~0);
			entry.setFlag(saved.getValue()[2]);
		}
		// Each snapshot is used once; the next print or export takes a new one.
		savedStates = null;
	}

	private void saveStates() {
		// The first snapshot is kept, so a second prepare before restoreState cannot overwrite it
		// with already prepared states.
		if (savedStates != null) {
			return;
		}
		savedStates = new HashMap<>();
		for (Iterator<DeclarationEntry> i = getStructure().getEntries(); i.hasNext();) {
			DeclarationEntry entry = i.next();
			savedStates.put(entry, new int[] { entry.getState(), entry.getPrintState(), entry.getFlags() });
		}
	}

	/** Neues Druckdokument der Erklärung (Seiten der gewählten Einträge, siehe PdfDocument). */
	public PdfDocument createPdfDocument() {
		return new PdfDocument(model);
	}

	/** Druckdokument für Steuererklärung und Protokoll des Uploads: die Einträge neu vorbereitet (prepare(PdfDocument.STATE_EXCLUDED)). */
	public PdfDocument getPdfDocument() {
		// Entries are prepared anew on every call, but no states are saved here, so they stay
		// prepared afterwards.
		prepareEntries();
		return createPdfDocument();
	}

	// ---------------------------------------------------------------- Druckfolge (PrintOrderDialog)

	/** Gruppen und Einträge der Reihenfolgen der Erklärung. */
	public OrderManager getOrderManager() {
		// Built lazily from the structure. setDataModel and prepareForPrint drop it.
		if (orderManager == null) {
			orderManager = new OrderManager(getStructure());
		}
		return orderManager;
	}

	/** Druckfolge-Eintrag des angezeigten Formulars. */
	public OrderItem getCurrentItem() {
		return getOrderManager().getItem(currentEntry);
	}

	/** Der Druckfolge-Dialog ist zu: seine Auswahl kommt in die Einträge (FLAG_SELECTED). */
	public void onDialogClosed() {
		getOrderManager().applySelection();
	}
}
