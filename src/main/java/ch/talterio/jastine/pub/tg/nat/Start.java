/*
 * Boots the TG-nat tax application and then serves as its main controller. The constructor sets up
 * the framework, directories, messages, resources, preferences, platform handlers, plugins and
 * AppContext, preloads the form PDFs and builds the main window on the event thread. It then
 * either opens a .fisc13 file named on the command line or shows the news and restores the latest
 * backup. Menus, the toolbar and page buttons are created lazily and share action instances from
 * ActionFactory. setCurrentDocument swaps the active document and drives menu enabling. Printing
 * runs checkBeforePrint, then exportXml, then a worker thread.
 */
package ch.talterio.jastine.pub.tg.nat;

import ch.talterio.actions.AddRowAction;
import ch.talterio.actions.BackAction;
import ch.talterio.actions.CalculatorAction;
import ch.talterio.actions.ChangePasswordAction;
import ch.talterio.actions.CloseAction;
import ch.talterio.actions.InsertRowAction;
import ch.talterio.actions.DeleteRowAction;
import ch.talterio.actions.ExitAction;
import ch.talterio.actions.ForwardAction;
import ch.talterio.actions.HelpAction;
import ch.talterio.actions.HistoryBackAction;
import ch.talterio.actions.HistoryForwardAction;
import ch.talterio.actions.InfoAction;
import ch.talterio.actions.InternetLink1Action;
import ch.talterio.actions.InternetLink2Action;
import ch.talterio.actions.InternetLink3Action;
import ch.talterio.actions.InternetLink5Action;
import ch.talterio.actions.InternetLink6Action;
import ch.talterio.actions.InternetLink7Action;
import ch.talterio.actions.InternetLink8Action;
import ch.talterio.actions.InternetLink9Action;
import ch.talterio.actions.LawCodesAction;
import ch.talterio.actions.MoveRowDownAction;
import ch.talterio.actions.MoveUpAction;
import ch.talterio.actions.NewAction;
import ch.talterio.actions.OpenAction;
import ch.talterio.actions.OpenFormAction;
import ch.talterio.actions.OpenRecentAction;
import ch.talterio.actions.OptionsAction;
import ch.talterio.actions.ZoomAction;
import ch.talterio.actions.PageAction;
import ch.talterio.actions.PersonalDataAction;
import ch.talterio.actions.DeleteFormAction;
import ch.talterio.actions.PrintAction;
import ch.talterio.actions.PrivateNoteAction;
import ch.talterio.actions.SaveAction;
import ch.talterio.actions.SaveAsAction;
import ch.talterio.actions.CheckStateAction;
import ch.talterio.actions.CheckAction;
import ch.talterio.actions.StartDialogAction;
import ch.talterio.actions.TaxCalculationAction;
import ch.talterio.actions.TaxReturnAction;
import ch.talterio.actions.UploadAction;
import ch.talterio.actions.WhatsNewAction;
import ch.talterio.core.CoreModule;
import ch.talterio.core.init.CoreInitializer;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.core.validation.DocumentView;
import ch.talterio.core.validation.ValidationManager;
import ch.talterio.core.validation.resources.PdfResources;
import ch.talterio.core.xml.XmlResources;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.Application;
import ch.talterio.jastine.HelpHost;
import ch.talterio.jastine.HelpKeys;
import ch.talterio.jastine.PageListener;
import ch.talterio.jastine.navigation.NavTarget;
import ch.talterio.jastine.edit.CopyAction;
import ch.talterio.jastine.edit.CutAction;
import ch.talterio.jastine.edit.PasteAction;
import ch.talterio.jastine.io.PluginFactory;
import ch.talterio.jastine.io.document.OutputDocument;
import ch.talterio.jastine.io.document.OutputWriter;
import ch.talterio.jastine.pdf.PdfDocument;
import ch.talterio.jastine.persist.history.FileHistory;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.ElementUtils;
import ch.talterio.jastine.model.PrintGroup;
import ch.talterio.jastine.model.RowElement;
import ch.talterio.jastine.pub.ExternalViewer;
import ch.talterio.jastine.pub.PublishSetup;
import ch.talterio.jastine.pub.StartupHelper;
import ch.talterio.jastine.pub.config.Settings;
import ch.talterio.jastine.pub.perueb.PeruebImport;
import ch.talterio.jastine.pub.tg.nat.dialogs.ChangePasswordDialog;
import ch.talterio.jastine.pub.tg.nat.dialogs.ConfirmDialogs;
import ch.talterio.jastine.pub.tg.nat.dialogs.StammdatenDialog;
import ch.talterio.jastine.pub.tg.nat.dialogs.OptionsDialog;
import ch.talterio.jastine.pub.tg.nat.dialogs.PdfViewerDialog;
import ch.talterio.jastine.pub.tg.nat.dialogs.PreviewDialog;
import ch.talterio.jastine.pub.tg.nat.dialogs.PrintOrderDialog;
import ch.talterio.jastine.pub.tg.nat.persistence.FiscFileExporter;
import ch.talterio.jastine.pub.tg.nat.persistence.ValidationInfoSerializer;
import ch.talterio.jastine.pub.tg.nat.startup.Callback;
import ch.talterio.jastine.pub.tg.nat.placeholder.Placeholder;
import ch.talterio.jastine.pub.tg.nat.resources.NatResources;
import ch.talterio.jastine.report.ReportBuilder;
import ch.talterio.jastine.report.spec.ReportSpec;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jastine.view.Overview;
import ch.talterio.jastine.view.PdfPreloader;
import ch.talterio.jastine.view.ZoomControl;
import ch.talterio.jfw.ui.AppDialog;
import ch.talterio.jastine.view.window.help.AnleitungWindow;
import ch.talterio.jastine.view.window.help.HelpWindow;
import ch.talterio.jastine.view.window.help.WegleitungWindow;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MappingBundle;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.Version;
import ch.talterio.jfw.actions.ActionFactory;
import ch.talterio.jfw.config.DefaultConfiguration;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.history.HistoryController;
import ch.talterio.jfw.launch.JfwLauncher;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.ui.AppAction;
import ch.talterio.jfw.ui.AppMenu;
import ch.talterio.jfw.ui.AppMenuBar;
import ch.talterio.jfw.ui.AppMenuItem;
import ch.talterio.jfw.ui.AppScrollPane;
import ch.talterio.jfw.ui.AppToolBar;
import ch.talterio.jfw.ui.CheckMenuItem;
import ch.talterio.jfw.ui.MenuAdapter;
import ch.talterio.jfw.ui.ModelListener;
import ch.talterio.jfw.ui.ToggleToolButton;
import ch.talterio.jfw.ui.ToolButton;
import ch.talterio.jfw.ui.laf.UiDefaults;
import ch.talterio.jfw.update.check.UpdateChecker;
import ch.talterio.report.header.ReportHeader;
import ch.talterio.startup.Initializer;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Startklasse der TG-nat-Applikation.
 */
public class Start implements Application, PageListener, HelpHost, Callback {

	/*************************************************************************************
	 * static Members
	 *************************************************************************************/

	/** Logger */
	static final Logger logger = Logger.getLogger("jastine.pub.tg.nat.Start");

	/** Name der Neuerungen-PDF-Datei */
	public static final String neuerungenPdf = "Neuerungen.pdf";

	public static final String greeting = "Begrüssung";
	/**
	 * Number of page buttons and page actions. It sizes pageButtons, and setMenusEnabled and
	 * showPage loop from 1 up to it, so getPageButton only accepts numbers in that range.
	 */
	private final static int pageCount = 4;
	/**
	 * Constant returned unchanged by getNavigationSequence.
	 */
	private static final String navigationSequence = "Navigationssequenz";
	/**
	 * These three labels serve as titles of the dynamic forms submenus and also as match keys. The
	 * forms-menu listener compares submenu text against them, and createFormAction uses them to
	 * choose the label suffix, so changing one text changes both.
	 */
	private static final String maintenanceCostsLabel = "Unterhaltskosten für Liegenschaften";
	private static final String childCareCostsLabel = "Drittbetreuungskosten für Kinder";
	private static final String childAlimonyLabel = "Kinderalimente";

	/*************************************************************************************
	 * private Members
	 *************************************************************************************/
	private DocumentView documentView = null;
	/**
	 * Check menu item for CheckStateAction, created on first use. It is shown in the extras menu,
	 * and setSidebarState keeps its state in step with the sidebar.
	 */
	private CheckMenuItem toggleAction = null;

	/**
	 * Singleton reference. Only the first full constructor run sets it, createInstance overwrites
	 * it unconditionally, and clearInstance resets it to null.
	 */
	private static Start instance;

	/** currentDocument */
	private OutputDocument currentDocument;
	/** mainFrame */
	private MainWindow mainFrame = null;
	/** statusLabel */
	private MessagePanel statusLabel = null;
	/** scrollPane */
	private AppScrollPane scrollPane = null;
	/** helpWindow */
	private HelpWindow helpWindow = null;
	/** instructionWindow */
	private HelpWindow instructionWindow = null;
	/** reportWindow */
	private AppDialog reportWindow = null;
	/** menuBar */
	private AppMenuBar menuBar = null;
	/** fileMenu */
	private AppMenu fileMenu = null;
	/** editMenu */
	private AppMenu editMenu = null;
	/** viewMenu */
	private AppMenu viewMenu = null;
	/** formsMenu */
	private AppMenu formsMenu = null;
	/** taxCalcMenu */
	private AppMenu taxCalcMenu = null;
	/** extrasMenu */
	private AppMenu extrasMenu = null;
	/** linksMenu */
	private AppMenu linksMenu = null;
	/** helpMenu */
	private AppMenu helpMenu = null;

	/**
	 * Submenu listing maintenance-cost forms per property. Its own menu listener rebuilds its
	 * items each time it opens.
	 */
	private AppMenu maintenanceMenu = null;

	private AppMenu childCareMenu = null;
	private AppMenu childAlimonyMenu = null;
	/**
	 * Records the last value passed to setMenusEnabled.
	 */
	private boolean formsEnabled = false;
	/** toolBar */
	private AppToolBar toolBar = null;
	/** pageButtons */
	private ToggleToolButton[] pageButtons = new ToggleToolButton[Start.pageCount];
	/** sidebarButton */
	private ToggleToolButton sidebarButton = null;
	/** taxFormAction */
	private static AppAction taxFormAction = null;
	/** privateNoteAction */
	private static AppAction privateNoteAction = null;
	/** zoomControl */
	private ZoomControl zoomControl = null;
	/** dataModel */
	private DataModel dataModel = null;
	/** pendingDocument */
	private OutputDocument pendingDocument = null;

	/** dbDir */
	private static String dbDir = null;
	/** baseDir */
	private static String baseDir = null;
	/** skipNextShow */
	private boolean skipNextShow = false;
	/** printResult */
	private int printResult = 0;

	/** documentListener */
	private ModelListener documentListener = new ModelListener() {

		// Revalidates the whole declaration whenever the active model changes. setCurrentDocument
		// also calls this directly once after attaching the listener, so a newly set document is
		// validated at once.
		@Override
		public void modelChanged() {
			ValidationManager.getInstance().validate();
		}

		// Clearing the model triggers no revalidation.
		public void modelCleared() {
		}
	};

	/**
	 * @return Datenbank-Verzeichnis
	 */
	public static String getDbDir() {
		return dbDir;
	}

	/**
	 * @return Basisverzeichnis
	 */
	public static String getBaseDir() {
		return baseDir;
	}

	/**
	 * Verzeichnisse einrichten
	 *
	 * @param args String[]
	 */
	private static void initDirectories(final String[] args) {
		// baseDir must be set first, because the default dbDir is built from getBaseDir() plus
		// "db". A "db=" argument overrides it; the value is trimmed and gets a separator, so "db=
		// /data/x " becomes "/data/x" plus separator. The break means only the first such argument
		// counts.
		baseDir = SystemTools.getInstallDir();
		dbDir = Start.getBaseDir() + "db" + File.separator;
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].startsWith("db=")) {
					// DbDir wurde ueber Argument uebergeben
					dbDir = args[i].substring(3).trim() + File.separator;
					break;
				}
			}
		}
	}

	/**
	 * Liefert das Usersetting-Verzeichnis des aktuellen Fisc-Profils
	 * (inkl. Separator).
	 *
	 * @return Usersetting-Verzeichnis
	 */
	public static String getUserFiscDir() {
		// Builds the per-user profile directory on top of getUserKantonDir: user settings dir,
		// canton suffix, separator, version name, separator. Every part ends with a separator, so
		// callers can append a file name directly.
		StringBuffer fiscDir = new StringBuffer(Start.getUserKantonDir());
		fiscDir.append(AppConstants.APP_VERSION_NAME);
		fiscDir.append(File.separator);
		return fiscDir.toString();
	}

	/**
	 * Liefert das für alle User geltende Usersetting-Verzeichnis des aktuellen
	 * Fisc-Profils (inkl. Separator).
	 *
	 * @return Usersetting-Verzeichnis für alle User
	 */
	public static String getCommonFiscDir() {
		// Same layout as getUserFiscDir, but rooted in the settings directory shared by all users.
		StringBuffer fiscDir = new StringBuffer(Start.getCommonKantonDir());
		fiscDir.append(AppConstants.APP_VERSION_NAME);
		fiscDir.append(File.separator);
		return fiscDir.toString();
	}

	/**
	 * Liefert das Usersetting-Verzeichnis des Kantons (inkl. Separator).
	 *
	 * @return Usersetting-Verzeichnis des Kantons
	 */
	public static String getUserKantonDir() {
		// User settings directory plus the canton suffix and a trailing separator; both fisc-dir
		// getters build on it.
		StringBuffer kantonDir = new StringBuffer(SystemTools.getUserSettingsDir());
		kantonDir.append(AppConstants.CANTON_SUFFIX);
		kantonDir.append(File.separator);
		return kantonDir.toString();
	}

	/**
	 * Liefert das für alle User geltende Usersetting-Verzeichnis des Kantons
	 * (inkl. Separator).
	 *
	 * @return Usersetting-Verzeichnis des Kantons für alle User
	 */
	public static String getCommonKantonDir() {
		// Shared-settings counterpart of getUserKantonDir, used by getCommonFiscDir.
		StringBuffer kantonDir = new StringBuffer(SystemTools.getCommonSettingsDir());
		kantonDir.append(AppConstants.CANTON_SUFFIX);
		kantonDir.append(File.separator);
		return kantonDir.toString();
	}

	/**
	 * Erstellt ein neues Start-Objekt
	 *
	 * @param args String[]
	 * @param frame Frame
	 * @param splash JWindow in welchem ein Fenster mit einer Initialisierungs Message angezeigt wird
	 * @param pbar JProgressBar in welchem der mom. Fortschritt im Init anzuzeigen ist
	 */
	private Start(final String[] args,
			final Frame frame,
			final JWindow splash,
			final JProgressBar pbar) {
		super();

		// Only the first constructed object becomes the singleton. Later full constructions still
		// run all the setup below but leave the existing instance in place.
		if (Start.instance == null) {
			Start.instance = this;
		}

		// Swiss German is the default until the messages are loaded. The locale is then replaced
		// by the one those messages report.
		Locale.setDefault(new Locale("de", "CH"));

		// Form PDFs preloaded by registerResources. Their count is also the progress step count
		// set below, so adding a file here extends the progress bar automatically.
		String[] pdfFiles = new String[] {
				"BA1.pdf",
				"CC1.pdf",
				"FA1.pdf",
				"FB1.pdf",
				"HA1.pdf",
				"HA2.pdf",
				"HA3.pdf",
				"HA4.pdf",
				"KA1.pdf",
				"LA1.pdf",
				"LB1.pdf",
				"PXX.pdf",
				"SA1.pdf",
				"WA1.pdf",
				"WA2.pdf",
				"WA4.pdf",
		};

		// Any exception during the framework bootstrap prints the exception and ends the process
		// with status 1. Nothing after this block runs with a half-initialised framework.
		try {
			// UserPrefsDir
			new JfwApplication(args,
					getClass(),
					AppConstants.APP_VERSION_NAME,
					Start.getUserFiscDir(),
					new DefaultConfiguration(),
					AppConstants.CONFIG_FILE_NAME,
					null,
					true);
			// Verzeichnisse einrichten
			Start.initDirectories(args);
			// Initialisation comes after initDirectories, so baseDir and dbDir are already
			// available.
			JfwApplication.current.initialize();

			UiDefaults.install();

			PublishSetup.register(CoreModule.class);
			Initializer.initialize(CoreInitializer.class);

			// Loads the profile's message file twice over: first from the user profile directory,
			// then from the shared one. Both files are named after the profile name with
			// ".properties".
			Messages.getInstance().load(Start.getUserFiscDir()
					+ JfwApplication.current.getProfileName()
					+ ".properties",
					Start.getCommonFiscDir()
					+ JfwApplication.current.getProfileName()
					+ ".properties");

			// From here on, the default locale follows the loaded messages instead of the fixed
			// Swiss German value.
			Locale.setDefault(Messages.getInstance().getLocale());

			// Ersetzbare Ressourcen
			ResourceManager.getInstance().addResources(NatResources.class);
			// Registers the replaceable resource classes. ResourceManager later resolves PDFs and
			// images such as the preloaded forms and the page icons through them.
			ResourceManager.getInstance().addResources(PdfResources.class);
			// und ersetzbare Klassen
			ResourceManager.getInstance().addClasses(Placeholder.class);

			/*********************************************************************************
			 * Bei automatischem Update die "nicht mehr fragen"-Antworten zuruecksetzen
			 *********************************************************************************/
			UserPreferences prefs = UserPreferences.getInstance();
			// With automatic update enabled, both stored "never show again" answers go back to 0.
			// The update prompts shown at startup and for up-to-date status can therefore appear
			// again.
			if (prefs.getBoolean("update.auto.enabled")) {
				prefs.setValue(
						"update.checkonstartup.nevershowagainanswer",
						new Integer(0));

				prefs.setValue(
						"update.uptodate.nevershowagainanswer",
						new Integer(0));
			}

			/*********************************************************
			 * Programm Start, evtl. mit Splash
			 *********************************************************/

			if (splash == null) {
				// Progress is counted once per preloaded PDF. Without a splash the count goes to
				// the application; with a splash, the splash window, its bar and its step count
				// are set instead.
				JfwApplication.current.setStepCount(pdfFiles.length);
			} else {
				JfwApplication.current.setSplashWindow(splash);
				JfwApplication.current.setProgressBar(pbar);
				JfwApplication.current.setSplashStepCount(pdfFiles.length);
			}

			// An empty version string is replaced by a fixed fallback version.
			if ("".equals(JfwApplication.current.getVersion())) {
				JfwApplication.current.setVersion("1.3");
			}

			// Properties-Datei der Vorperiode
			UserPreferences.getInstance().put(
					"jastine.pub.propfilevorperiode",
					SystemTools.getUserSettingsDir() + AppConstants.CANTON_SUFFIX
					+ File.separator + "Fisc" + 2012 + File.separator + "Fisc" + 2012
					+ ".properties");
		}
		catch (Exception ex) {
			// Startup failures are reported only on standard error before exiting.
			System.err.println(ex);
			System.exit(1);
		}

		// On the Mac platform the menu bar moves to the screen menu and the application menu gets
		// the program name. About and Quit are bound to InfoAction and ExitAction, and the
		// platform handlers are installed.
		if (JfwApplication.getPlatform() == JfwApplication.PLATFORM_MAC) {
			java.lang.System.setProperty("apple.laf.useScreenMenuBar", "true");
			java.lang.System.setProperty("com.apple.mrj.application.apple.menu.about.name",
					Messages.getInstance().format("_ProgramName", new String[] {String.valueOf(2013)}));
			JfwApplication.current.setAboutAction(
					ActionFactory.get(InfoAction.class));
			JfwApplication.current.setQuitAction(
					ActionFactory.get(ExitAction.class));

			new StartupHelper().installPlatformHandlers();
		}


		// Dialog zoom is read from the preferences and applied globally before any dialog is
		// built.
		double factorZoomDialog = UserPreferences.getInstance().getDouble("factor.zoom.dialog").doubleValue();
		SystemTools.setDialogZoom(factorZoomDialog);

		// The plugin must be registered before AppContext initialises and documents get loaded.
		Start.registerPlugins();

		// AppContext is initialised before the save directories are stored and before this object
		// registers itself with it below.
		AppContext.getInstance()
		.initialize();
		// Default save directory: the user's documents directory, then "Fisc", a separator, and
		// "Fisc" followed by the period year.
		UserPreferences.getInstance().put("_SaveDir",
				new StringBuilder()
				.append(SystemTools.getDocumentsDir())
				.append("Fisc")
				.append(File.separatorChar)
				.append("Fisc").append(2013).toString());
		// Same pattern for the previous period's save directory, which the previous-period import
		// uses.
		UserPreferences.getInstance().put("jastine.pub.savedirvorperiode",
				new StringBuilder().append(SystemTools.getDocumentsDir())
				.append("Fisc").append(File.separatorChar)
				.append("Fisc").append(2012).toString());

		// A missing upload URL in the configuration is logged as a warning and replaced by a
		// built-in default. The URL actually used is logged in either case.
		if (UserPreferences.getInstance()
				.getString("efisc.url") == null) {
			logger.warn(
					"efisc.url fehlt in fisc.config und wird durch Applikation gesetzt.");
			UserPreferences.getInstance()
			.set("efisc.url",
					"https://efisc.tg.ch/efisc/TaxDeclaration?wsdl");
		}
		logger.info("Verwendete URL für Upload: "
				+ UserPreferences.getInstance()
				.getString("efisc.url"));

		// Registers this object with AppContext as the application, as the page listener that
		// receives beginNavigation, showPage and hidePage, and with the workflow singleton.
		AppContext.getInstance()
		.setApplication(this);

		AppContext.getInstance()
		.addPageListener(this);

		AppContext.getInstance()
		.setWorkflow(Workflow.getInstance());

		// Preloads each form PDF and advances the progress bar once per file.
		registerResources(pdfFiles);

		// The frame is created here on the calling thread but initialised and shown later on the
		// event thread. Print starts disabled and the sidebar closed.
		JfwApplication.current.setMainFrame(getMainFrame());
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				getMainFrame().initialize();
				ActionFactory.get(PrintAction.class)
				.setEnabled(false);
				setSidebarState(false);
				getMainFrame().setVisible(true);
			}
		});

		// Check whether the application may be started or
		// whether it terminates immediately
		if (! JfwApplication.current.checkStart(true)) {
			// If the framework refuses the start, the process ends with status 1 before any
			// document is opened.
			JfwApplication.exit(1);
		}

		// Prepares the backup rotation with the number of generations configured in the settings.
		new OutputWriter(new FiscFileExporter())
		.initBackups(UserPreferences.getInstance()
				.getInteger(Settings.BACKUP_GENERATIONS)
				.intValue());

		// ////////////////////////////////////////////////////////////////
		// check for programm updates
		// ////////////////////////////////////////////////////////////////
		if (! JfwApplication.current.hasArgument("noupdatecheck")) {
			// Unless started with "noupdatecheck", asks whether to look for updates. The dialog is
			// tied to the "never show again" key that is reset above when automatic updates are
			// on.
			int answer = MessageDialogs.showOptionDialog(
					JfwApplication.current.getMainWindow(),
					null,
					"update.checkonstartup.question",
					null,
					JOptionPane.QUESTION_MESSAGE,
					JOptionPane.YES_NO_OPTION,
					null,
					null,
					"update.checkonstartup.nevershowagainanswer",
					"update.checkonstartup.nevershowagain",
					"tip",
					"update.checkonstartup.nevershowagain.tip");
			// Only an explicit yes starts an interactive update check against the configuration
			// file.
			if (answer == JOptionPane.YES_OPTION) {
				UpdateChecker.setInteractive(true);
				UpdateChecker.checkForUpdates(AppConstants.CONFIG_FILE_NAME, false);
			}
		}

		// The last argument that ends in ".fisc13" and exists on disk wins, because the loop does
		// not stop at the first match. With args a.fisc13 and b.fisc13 both present, b.fisc13 is
		// opened.
		String fiscFile = null;

		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].endsWith(".fisc13") && new File(args[i]).exists()) {
					fiscFile = args[i];
				}
			}
		}

		// Runs when no file was passed. It shows the news PDF in the external viewer or a preview
		// dialog unless turned off, disables the document menus, and restores the latest backup if
		// one exists.
		Runnable startupRunnable = new Runnable() {

			@Override
			public void run() {

				// Neuerungen beim Start anzeigen, solange dies nicht abgewaehlt wurde
				if (UserPreferences.getInstance()
						.getBoolean(Settings.SHOW_NEWS_ON_START)) {
					// Looks up the news PDF through ResourceManager. The viewer preference decides
					// whether the external viewer or the in-application preview dialog shows it.
					URL viewURL = ResourceManager.getInstance()
							.getResource(Start.neuerungenPdf);
					if (UserPreferences.getInstance()
							.getBoolean("pdf.viewer.useexternal")) {
						new ExternalViewer().open(viewURL, true);
					} else {
						new PreviewDialog(getMainFrame(),
								"_Neuerungen",
								viewURL,
								"_ShowStartNeuerungsDialogNotAgain",
								Settings.SHOW_NEWS_ON_START,
								true).showDialog();
					}
				}

				// Menus sperren
				setMenusEnabled(false);
				// Get latest backup and open it
				if (new OutputWriter(new FiscFileExporter())
						.getLatestBackup(null) != null) {
					// NewAction receives the command "RESTORE_ONLY" only when getLatestBackup
					// finds a backup.
					ActionFactory
					.get(NewAction.class)
					.actionPerformed(new ActionEvent(this,
							0,
							"RESTORE_ONLY"));
				}
			}
		};
		// Final copy of the chosen file name so the anonymous runnable below can capture it.
		final String fiscFileName = fiscFile;
		// Runs when a file was passed. It clears the busy state, opens the file through openFile,
		// then navigates to target (1, "HA", 1).
		Runnable openFileRunnable = new Runnable() {

			@Override
			public void run() {
				Start.logger.debug("Programm wurde durch Doppelklick auf Datei: "
						+ fiscFileName
						+ " gestartet.");
				SystemTools.setBusy(getMainFrame(), false);
				File file = new File(fiscFileName);
				openFile(file);
				// Gehe zur Hauptseite
				NavTarget command = new NavTarget(1,
						"HA",
						1);
				AppContext.getInstance().getNavigator()
				.navigate(null, command);
			}
		};
		// Exactly one of the two startup runnables is scheduled, chosen by whether a file argument
		// was found.
		Runnable invokeRunnable = fiscFileName == null
				? startupRunnable
				: openFileRunnable;
		// The main frame shows busy while the calling thread blocks until the Initializer has
		// finished. Only then is the chosen runnable queued on the event thread.
		SystemTools.setBusy(getMainFrame(), true);

		// Start-Dialog erst nach abgeschlossener Initialisierung anzeigen
		Initializer.waitForInitialization();
		SystemTools.setBusy(getMainFrame(), false);
		SwingUtilities.invokeLater(invokeRunnable);
	}

	/**
	 * Registriert all unsere Plugins.
	 */
	private static void registerPlugins() {
		// Registers ValidationInfoSerializer for format version 2.0.0 with the plugin factory.
		final String fiscVersion = "2.0.0";
		PluginFactory.register(new Version(fiscVersion),
				ValidationInfoSerializer.class);
	}

	/**
	 * Saves document to disk
	 *
	 * @param doc to be saved
	 * @return boolean
	 */
	public boolean saveDocument(final OutputDocument doc) {
		// Saves through a fresh OutputWriter with the fisc exporter. On success the title is
		// refreshed and the file menu rebuilt so its recent-files list is current. The busy state
		// of the content pane is cleared on both paths.
		boolean success = false;

		SystemTools.setBusy(getMainFrame().getContentPane(), true);

		if (new OutputWriter(new FiscFileExporter())
				.save(doc)) {
			success = true;
			updateTitle();
			// Called only for its side effect: getFileMenu rebuilds the file menu contents.
			getFileMenu();
			SystemTools.setBusy(getMainFrame().getContentPane(), false);
		} else {
			SystemTools.setBusy(getMainFrame().getContentPane(), false);
		}

		return success;
	}

	/**
	 * Saves document to disk under a name chosen by the user.
	 *
	 * @param oldDoc to be saved
	 * @return always false
	 */
	public boolean saveDocumentAs(final OutputDocument oldDoc) {
		// Lets OutputWriter.saveAs ask for the target and save. The title and file menu are
		// refreshed only when it reports success.
		SystemTools.setBusy(getMainFrame().getContentPane(), true);

		OutputWriter writer = new OutputWriter(new FiscFileExporter());

		if (writer.saveAs(oldDoc)) {
			updateTitle();
			getFileMenu();
		}

		SystemTools.setBusy(getMainFrame().getContentPane(), false);

		return false;
	}

	/**
	 * @param path String
	 * @return boolean
	 */
	public boolean openDocumentFromPath(final String path) {
		// Creates an empty document bound to the path and asks OutputWriter to load it. On success
		// it becomes the current document; on failure it is disposed, unless it equals the current
		// document.
		boolean success = false;

		OutputDocument doc = null;
		SystemTools.setBusy(getMainFrame().getContentPane(), true);

		doc = createDocument();
		doc.setPath(path);

		if (new OutputWriter(new FiscFileExporter())
				.open(doc)) {
			setCurrentDocument(doc);
			success = true;
		} else {
			// nur deaktivieren, wenn das aktuelle Dokument noch
			// != dem übergebenen Dokument ist.
			if (!doc.equals(getCurrentDocument())) {
				// The failed document is discarded so it does not linger alongside the current
				// one.
				doc.dispose();
			}
		}

		SystemTools.setBusy(getMainFrame().getContentPane(), false);
		return success;
	}

	/**
	 * Calls delete-method of OutputWriter for given document
	 *
	 * @param doc to be deleted
	 * @return boolean
	 */
	public boolean deleteDocument(final OutputDocument doc) {
		// Deletion is delegated entirely to OutputWriter, whose result is returned as is.
		OutputWriter writer = new OutputWriter(new FiscFileExporter());

		return writer.delete(doc);
	}

	/**
	 * @param file File
	 */
	private void openFile(final File file) {
		// Opens a document from a file. If loading fails, the start dialog is queued and the
		// method returns. Otherwise the document becomes current, the master-data dialog may be
		// forced, and navigation to the HA main form is queued on the event thread.
		boolean firstRun = true;

		while (firstRun) {
			firstRun = false;
			OutputDocument doc = null;

			doc = createDocument();
			doc.setFile(file);
			final OutputWriter writer = new OutputWriter(new FiscFileExporter());
			// Failure shows the start dialog later on the event thread instead of leaving the
			// window empty.
			if (! writer.open(doc)) {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						ActionFactory
						.get(StartDialogAction.class)
						.actionPerformed(null);
					}
				});
				return;
			} else {
				setCurrentDocument(doc);

				// Both values are read from StaticElements of the model just activated by
				// setCurrentDocument, so setCurrentDocument must run first.
				double maritalStatus = ((ElementContainer) AppContext
						.getInstance().getModel())
						.get("StaticElements")
						.get("MDT_NZivilstandEx")
						.getNumber();
				double declarationType = ((ElementContainer) AppContext
						.getInstance().getModel())
						.get("StaticElements")
						.get("MDT_BFileTax")
						.getNumber();

				// Only the exact combination declarationType 1 and maritalStatus 2 forces the
				// master-data dialog. It is marked dirty, and its result is fed to the workflow.
				if ((declarationType == 1d) && (maritalStatus == 2d)) {
					StammdatenDialog stammdatenDialog = (StammdatenDialog) Workflow
							.getInstance()
							.createDialog(Workflow.HOME_FORM_CLASS,
									getMainFrame());

					stammdatenDialog.markDirty(true);
					int result = stammdatenDialog.showDialog();

					Workflow
					.getInstance().runWorkflow(stammdatenDialog, result);
				}

				// Navigation runs after the current event finishes, so any dialog above has closed
				// first.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						Workflow
						.getInstance()
						.navigate(new NavTarget(1,
								"HA",
								1));
					}
				});
			}
		}
	}

	/**
	 * @return toggleAction
	 */
	public CheckMenuItem getToggleAction() {
		// Created on first call; later calls return the same item.
		if (toggleAction == null) {
			toggleAction = new CheckMenuItem(ActionFactory.get(CheckStateAction.class));
		}

		return toggleAction;
	}

	/**
	 * @return Returns the instance.
	 */
	public synchronized static Start getInstance() {
		// A missing instance triggers the full constructor with no arguments, splash or progress
		// bar. That bootstraps the whole application as a side effect. Synchronised so two threads
		// cannot both construct.
		if (Start.instance == null) {
			new Start(null, null, null, null);
		}
		return Start.instance;
	}

	/**
	 * Startet TG-nat.
	 *
	 * @param args Kommandozeilen-Parameter
	 * @param splashFrame JWindow in welchem ein Fenster mit einer Initialisierungs Message angezeigt wird
	 * @param progressBar JProgressBar in welchem der mom. Fortschritt im Init anzuzeigen ist
	 */
	public static void start(final String[] args,
			final JWindow splashFrame,
			final JProgressBar progressBar) {
		// Full start only when no instance exists yet; otherwise the call does nothing.
		if (Start.instance == null) {
			new Start(args, null, splashFrame, progressBar);
		}
	}

	/**
	 * Creates a new Start object
	 */
	private Start() {
		// Bare constructor without any of the framework, window or document setup.
		super();
	}

	/**
	 * @return instance to the created instance of Start
	 */
	public static Start createInstance() {
		// Replaces the singleton unconditionally with an object built by the bare constructor.
		Start.instance = new Start();
		return Start.instance;
	}

	/**
	 * resets Instance of this Class
	 */
	public static void clearInstance() {
		// Afterwards getInstance, start or main will construct a new fully initialised instance.
		Start.instance = null;
	}

	/**
	 * @return currentDocument
	 */
	public OutputDocument getCurrentDocument() {
		return currentDocument;
	}

	/**
	 * @param doc OutputDocument
	 */
	public void setCurrentDocument(final OutputDocument doc) {
		// Before switching, the listener is detached from the old model and the old document is
		// deactivated through OutputWriter. A null old document skips this.
		if (currentDocument != null) {
			if (currentDocument.getModel() != null) {
				currentDocument.getModel().removeListener(documentListener);
			}
			// deactivate old document
			new OutputWriter(new FiscFileExporter())
			.deactivate(currentDocument);
		}
		currentDocument = doc;
		if (currentDocument != null) {

			// The dirty flag is captured before the model is handed to AppContext and the document
			// is activated, and re-applied afterwards. A document passed in as dirty thus stays
			// marked changed and dirty after activation.
			boolean dataModelDirty = currentDocument.getModel()
					.isDirty();

			AppContext.getInstance().setDataModel(currentDocument.getModel());

			// activate current document
			new OutputWriter(new FiscFileExporter())
			.activate(currentDocument);

			if (dataModelDirty) {
				currentDocument.getModel().setChanged();
				currentDocument.getModel().setDirty(true);
			}
			// The declaration follows the locale of the loaded messages.
			AppContext.getInstance().getDeclaration().setLocale(Messages.getInstance().getLocale());

			// A document enables the document menus and leaves the start screen. A null document
			// disables them and shows the start screen.
			setMenusEnabled(true);
			getMainFrame().setStartScreen(false);
		} else {
			// With no document, AppContext's data model is cleared too.
			AppContext.getInstance().setDataModel(null);

			setMenusEnabled(false);
			getMainFrame().setStartScreen(true);

		}

		// The remove before add keeps the listener from being registered twice when the same
		// document is set again. The direct modelChanged call validates the new model at once.
		if (currentDocument != null) {
			if (currentDocument.getModel() != null) {
				currentDocument.getModel().removeListener(documentListener);
				currentDocument.getModel().addListener(documentListener);
				documentListener.modelChanged();
			}
		}

		// Title, status line and the recent-files part of the file menu depend on the current
		// document, so they are refreshed on every switch, including to null.
		updateTitle();
		getFileMenu();
	}

	/**
	 * @return OutputDocument
	 */
	public OutputDocument createDocument() {
		// New empty document wired to AppContext's model factory. It is not made current; callers
		// do that.
		OutputDocument doc = null;
		doc = new OutputDocument(false);
		doc.setModelFactory(AppContext.getInstance().getModelFactory());

		return doc;
	}

	/**
	 * Loescht aktuelles Dokument!
	 */
	public void clearCurrentDocument() {
		// Only drops the reference. Unlike setCurrentDocument, it neither deactivates the
		// document, detaches the listener nor updates menus or title.
		currentDocument = null;
	}

	/**
	 * Starts TG-nat with the launcher's splash.
	 *
	 * @param args Startup Parameter
	 * @throws Exception if an exception occurs
	 */
	public static void main(final String[] args) throws Exception {
		// Launcher entry point that hands over the launcher's splash screen and progress bar.
		// Exceptions escaping the constructor are logged, not rethrown. Bootstrap failures inside
		// the constructor's own try block have already exited the process.
		try {
			if (Start.instance == null) {
				new Start(args, null, JfwLauncher.getSplashScreen(), JfwLauncher.getProgressBar());
			}
		}
		catch (Exception ex) {
			Start.logger.error("Exception in main() occurred", ex);
		}
	}

	/**
	 * Returns the mainFrame
	 *
	 * @return MainWindow
	 */
	public MainWindow getMainFrame() {
		// Built on first call with the program name as title and preference keys for position,
		// form zoom and window state. Closing the window runs closeApplication(true), except while
		// the framework is already shutting down, which avoids re-entering the exit path.
		if (mainFrame == null) {
			mainFrame = new MainWindow(Messages.getInstance().format("_ProgramName", new String[] { String.valueOf(2013) }),
					"frame.coord.haupt",
					"factor.zoom.formular",
					"frame.state.haupt");

			mainFrame.addWindowListener(new WindowAdapter() {
				/**
				 * Invoked when a window is in the process of being closed.
				 */
				@Override
				public void windowClosing(WindowEvent e) {
					if (! JfwApplication.current.isShuttingDown()) {
						closeApplication(true);
					}
				}
			});
		}

		return mainFrame;
	}

	/**
	 * updateTitle
	 */
	public void updateTitle() {
		// Title is the program name, plus " - " and either the file name, e.g. "tax.fisc13", or
		// the new-client label when the document has no file yet. Without a document only the
		// program name remains. The status line is refreshed on every call.
		String title = Messages.getInstance().format("_ProgramName",
				new String[] { String.valueOf(2013) });
		if (getCurrentDocument() != null) {
			if (getCurrentDocument().getFile() != null) {
				File file = getCurrentDocument()
						.getFile();
				title += " - "
						+ file.getName();
			} else {
				title += " - "
						+ Messages.getInstance()
						.get("_neuerMandant");
			}
			getMainFrame().setTitle(title);
		} else {
			getMainFrame().setTitle(title);
		}
		// Statusleiste aktualisieren
		updateStatusLabel();
	}

	/**
	 * updateStatusLabel
	 */
	public void updateStatusLabel() {
		// Shows "Name Vorname, Ort" from StaticElements, e.g. "Muster Max, Weinfelden". If any of
		// the three texts is null, or no document is open, the message is empty. statusLabel must
		// have been created through getStatusLabel first.
		if (getCurrentDocument() != null) {
			DataModel model = getCurrentDocument()
					.getModel();
			final String name = model.get("StaticElements")
					.get("MDT_CName")
					.getText();
			final String vorname = model.get("StaticElements")
					.get("MDT_CVorname")
					.getText();
			final String ort = model.get("StaticElements")
					.get("MDT_COrt")
					.getText();

			if ((name == null) || (vorname == null) || (ort == null)) {
				statusLabel.setMessage("");
			} else {
				statusLabel.setMessage(name
						+ " "
						+ vorname
						+ ", "
						+ ort);
			}
		} else {
			statusLabel.setMessage("");
		}
	}

	/**
	 * @return statusLabel
	 */
	public MessagePanel getStatusLabel() {
		// Created on first call; updateStatusLabel writes to the same panel.
		if (statusLabel == null) {
			statusLabel = new MessagePanel();

		}
		return statusLabel;
	}

	/**
	 * @return scrollPane
	 */
	public AppScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new AppScrollPane();
			// Each scroll step moves 50 pixels in both directions.
			scrollPane.getVerticalScrollBar().setUnitIncrement(50);
			scrollPane.getHorizontalScrollBar().setUnitIncrement(50);

			// Be aware of resize to re-calculate the optimal zoom factor
			scrollPane.addComponentListener(
					new ComponentAdapter() {
						@Override
						public void componentResized(ComponentEvent e) {
							// While the zoom control is in fit mode, every resize re-applies zoom
							// with factor 0. The page width is then recalculated for the new
							// viewport width.
							if (isZoomFit()) {
								applyZoom(0d);
							}
						}
					});
		}
		return scrollPane;
	}

	/**
	 * @return DocumentView
	 */
	public DocumentView getDocumentView() {
		if (documentView == null) {
			// Created on first call, bound to the validation manager singleton.
			documentView = new DocumentView(ValidationManager.getInstance());
		}
		return documentView;
	}

	/**
	 * createOptionsDialog
	 *
	 * @param window Window
	 * @return AppDialog
	 */
	public AppDialog createOptionsDialog(final Window window) {
		AppDialog dialog = null;

		// The options dialog is parented on the given window if it is a Frame or Dialog. Any other
		// window, including null, falls back to the main frame.
		if (window instanceof Frame) {
			dialog = new OptionsDialog((Frame) window);
		} else if (window instanceof Dialog) {
			dialog = new OptionsDialog((Dialog) window);
		} else {
			dialog = new OptionsDialog(getMainFrame());
		}

		return dialog;
	}

	/**
	 * createChangePasswordDialog
	 *
	 * @return AppDialog
	 */
	public AppDialog createChangePasswordDialog() {
		AppDialog dialog = null;

		// Always parented on the main frame.
		dialog = new ChangePasswordDialog(getMainFrame());

		return dialog;
	}

	/**
	 * @return overview to create the Overview-Dialog
	 */
	public Overview createOverview() {
		// The overview opens at the main frame's current zoom factor.
		return new Overview(getMainFrame(),
				getMainFrame().getZoomFactor());
	}

	/**
	 * @return menuBar
	 */
	public AppMenuBar getMenuBar() {
		// Menus are added in fixed order on first call. Later calls return the same bar even
		// though getFileMenu keeps rebuilding the file menu's contents.
		if (menuBar == null) {
			menuBar = new AppMenuBar();
			menuBar.add(getFileMenu());
			menuBar.add(getEditMenu());
			menuBar.add(getViewMenu());
			menuBar.add(getFormsMenu());
			menuBar.add(getTaxCalcMenu());
			menuBar.add(getExtrasMenu());
			menuBar.add(getLinksMenu());
			menuBar.add(getHelpMenu());
		}

		return menuBar;
	}

	/**
	 * Enables/Disables certain menus.
	 *
	 * @param enabled
	 */
	public void setMenusEnabled(final boolean enabled) {
		// Actions fetched with ActionFactory.get here are the same ones placed in menus and
		// toolbar through get, so one call here switches them everywhere. CloseAction, Save, Print
		// and Upload are among those driven purely by whether a document is open.
		formsEnabled = enabled;

		ActionFactory.get(SaveAction.class)
		.setEnabled(enabled);

		ActionFactory.get(SaveAsAction.class)
		.setEnabled(enabled);

		ActionFactory.get(CloseAction.class)
		.setEnabled(enabled);

		ActionFactory.get(PrintAction.class)
		.setEnabled(enabled);

		ActionFactory.get(UploadAction.class)
		.setEnabled(enabled);

		getEditMenu().setEnabled(enabled);
		// Ausnahmen für Versionshistory
		for (Component elemCompo : getEditMenu().getMenuComponents()) {
			if ((elemCompo instanceof AppMenuItem)
					&& !(((AppMenuItem) elemCompo)
							.getAction() instanceof HistoryBackAction)
					&& !(((AppMenuItem) elemCompo)
							.getAction() instanceof HistoryForwardAction)) {
				elemCompo.setEnabled(enabled);
			}
		}

		// Ansicht
		getViewMenu().setEnabled(enabled);
		// Every item in the view menu follows the same flag, including the page actions and zoom.
		for (Component elemCompo : getViewMenu().getMenuComponents()) {
			elemCompo.setEnabled(enabled);
		}

		// Formulare
		getFormsMenu().setEnabled(enabled);
		// Every forms menu entry follows the same flag, including the dynamic submenus.
		for (Component element : getFormsMenu().getMenuComponents()) {
			element.setEnabled(enabled);
		}

		// Steuerberechnung
		getTaxCalcMenu().setEnabled(enabled);
		for (Component element : getTaxCalcMenu().getMenuComponents()) {
			element.setEnabled(enabled);
		}

		ActionFactory.get(ChangePasswordAction.class)
		.setEnabled(enabled);
		// The sidebar check item and CheckAction follow the document state.
		getToggleAction().setEnabled(enabled);

		ActionFactory.get(CheckAction.class)
		.setEnabled(enabled);

		// ToolBar

		ActionFactory.get(StartDialogAction.class)
		.setEnabled(enabled);

		// Building the zoom control here creates it if the toolbar has not done so yet.
		getZoomControl().setEnabled(enabled);

		ActionFactory.get(BackAction.class)
		.setEnabled(enabled);
		ActionFactory.get(ForwardAction.class)
		.setEnabled(enabled);

		ActionFactory.get(PersonalDataAction.class)
		.setEnabled(enabled);
		ActionFactory.get(TaxReturnAction.class)
		.setEnabled(enabled);

		ActionFactory.get(BackAction.class)
		.setEnabled(enabled);
		ActionFactory.get(ForwardAction.class)
		.setEnabled(enabled);

		// Page buttons 1 to pageCount are created on demand by getPageButton if not yet present.
		for (int i = 1; i <= Start.pageCount; i++) {
			getPageButton(i).setEnabled(enabled);
		}

		ActionFactory.get(PrivateNoteAction.class)
		.setEnabled(enabled);
	}

	/**
	 * @return das Datei-Menu
	 */
	public AppMenu getFileMenu() {
		// The file menu is rebuilt on every call. Old items are first detached from their actions
		// so the shared actions are no longer tied to discarded items; then everything is removed
		// and the fixed entries re-added. The first call only creates the menu.
		if (fileMenu != null) {
			for (int i = 0; i < fileMenu.getMenuComponentCount(); i++) {
				if (fileMenu.getMenuComponent(i) instanceof AppMenuItem) {
					AppMenuItem item = (AppMenuItem) fileMenu.getMenuComponent(i);

					// Aktion vom alten Menueintrag loesen
					item.setAction(null);
				}
			}
			fileMenu.removeAll();
		} else {
			fileMenu = new AppMenu("_menuDatei");
		}
		fileMenu.add(new AppMenuItem(ActionFactory.get(StartDialogAction.class)));
		fileMenu.addSeparator();
		fileMenu.add(new AppMenuItem(ActionFactory.get(NewAction.class)));
		fileMenu.add(new AppMenuItem(ActionFactory.get(OpenAction.class)));
		fileMenu.add(new AppMenuItem(ActionFactory.get(CloseAction.class)));
		fileMenu.addSeparator();
		fileMenu.add(new AppMenuItem(ActionFactory.get(SaveAction.class)));
		fileMenu.add(new AppMenuItem(ActionFactory.get(SaveAsAction.class)));
		fileMenu.addSeparator();
		fileMenu.add(new AppMenuItem(ActionFactory.get(PrintAction.class)));
		fileMenu.add(new AppMenuItem(ActionFactory.get(UploadAction.class)));
		fileMenu.addSeparator();
		fileMenu.add(new AppMenuItem(ActionFactory.get(ExitAction.class)));

		// ----------------------------------
		// Zuletzt verwendet
		// ----------------------------------

		ArrayList<FileHistory.Entry> list = null;
		// The recent-files list is added only while a document is open, below a separator.
		if (getCurrentDocument() != null) {
			list = new FileHistory().getEntries();
		}
		if (list != null) {

			fileMenu.addSeparator();

			for (FileHistory.Entry entry : list) {
				String path = entry.getFile()
						.getAbsolutePath();
				String displayName = entry.getName();

				// Each recent entry gets its own OpenRecentAction carrying display name and
				// absolute path. The first character of the display name becomes the mnemonic, so
				// the name must not be empty.
				AppMenuItem item = new AppMenuItem(ActionFactory.create(OpenRecentAction.class,
						new String[] {
						displayName,
						path
				}));
				item.setMnemonic(displayName.charAt(0));
				fileMenu.add(item);
			}
		}

		return fileMenu;
	}

	/**
	 * @return das Bearbeiten-Menu
	 */
	public AppMenu getEditMenu() {
		// Items are built once. Turning off input verification on the menu and its items lets cut,
		// copy, paste and the row actions be chosen without first running the focused field's
		// InputVerifier.
		if (editMenu == null) {
			editMenu = new AppMenu("_menuBearbeiten");
			editMenu.setVerifyInputWhenFocusTarget(false);

			AppMenuItem fCutItem = new AppMenuItem(
					ActionFactory.create(CutAction.class));
			fCutItem.setVerifyInputWhenFocusTarget(false);
			editMenu.add(fCutItem);

			AppMenuItem fCopyItem = new AppMenuItem(
					ActionFactory.create(CopyAction.class));
			fCopyItem.setVerifyInputWhenFocusTarget(false);
			editMenu.add(fCopyItem);

			AppMenuItem fPasteItem = new AppMenuItem(
					ActionFactory.create(PasteAction.class));
			fPasteItem.setVerifyInputWhenFocusTarget(false);
			editMenu.add(fPasteItem);

			editMenu.addSeparator();

			AppMenuItem fInsertRowItem = new AppMenuItem(
					ActionFactory.create(InsertRowAction.class));
			fInsertRowItem.setVerifyInputWhenFocusTarget(false);
			editMenu.add(fInsertRowItem);

			// Delete row uses the shared instance from get, the same action as the toolbar button,
			// while the items above it are created fresh.
			AppMenuItem fDeleteRowItem = new AppMenuItem(
					ActionFactory.get(DeleteRowAction.class));
			fDeleteRowItem.setVerifyInputWhenFocusTarget(false);
			editMenu.add(fDeleteRowItem);

			editMenu.addSeparator();

			editMenu.add(new AppMenuItem
					(ActionFactory.get(PersonalDataAction.class)));
			editMenu.addSeparator();

			editMenu.add(new AppMenuItem(
					ActionFactory.create(DeleteFormAction.class)));
			editMenu.addSeparator();

			editMenu.add(new AppMenuItem
					(ActionFactory.get(HistoryBackAction.class)));
			editMenu.add(new AppMenuItem
					(ActionFactory.get(HistoryForwardAction.class)));
		}
		return editMenu;
	}

	/**
	 * @return das Ansicht-Menu
	 */
	public AppMenu getViewMenu() {
		if (viewMenu == null) {
			viewMenu = new AppMenu("_menuAnsicht");

			// One page action per page number 1 to 4, matching pageCount.
			viewMenu.add(new AppMenuItem
					(ActionFactory.create(PageAction.class,
							new Integer(1))));
			viewMenu.add(new AppMenuItem
					(ActionFactory.create(PageAction.class,
							new Integer(2))));
			viewMenu.add(new AppMenuItem
					(ActionFactory.create(PageAction.class,
							new Integer(3))));
			viewMenu.add(new AppMenuItem
					(ActionFactory.create(PageAction.class,
							new Integer(4))));

			viewMenu.addSeparator();

			viewMenu.add(new AppMenuItem(
					ActionFactory.get(ForwardAction.class)));

			viewMenu.add(new AppMenuItem
					(ActionFactory.get(BackAction.class)));

			viewMenu.addSeparator();

			viewMenu.add(new AppMenuItem
					(ActionFactory.get(ZoomAction.class)));
		}
		return viewMenu;
	}

	/**
	 * @return formsMenu
	 */
	public AppMenu getFormsMenu() {
		// Built once from the declaration's print groups, in the order of the code list below.
		// Codes without a print group are skipped. HA also yields the toolbar's tax-form action
		// and is followed by a securities submenu; LA is followed by the maintenance submenu; KI
		// by the child-care and alimony submenus.
		if (formsMenu == null) {
			formsMenu = new AppMenu("_menuFormulare");

			// lazy inserter/remover of menu items
			formsMenu.addMenuListener(new MenuAdapter() {

				@Override
				public void menuSelected(MenuEvent e) {
					for (int i = 0; i < formsMenu.getItemCount(); i++) {
						if (formsMenu.getItem(i) instanceof AppMenu) {
							AppMenu subMenu = (AppMenu) formsMenu
									.getItem(i);
							if (maintenanceCostsLabel
									.equals(subMenu
											.getText())) {
								subMenu.setVisible(hasMaintenanceEntries());
							} else if (childCareCostsLabel
									.equals(subMenu
											.getText())) {
								subMenu.setVisible(hasChildCareEntries());
							} else if (childAlimonyLabel
									.equals(subMenu
											.getText())) {
								subMenu.setVisible(hasChildAlimonyEntries());
							}
						}
					}
				}
			});
			// The position of a code in this list is its position in the forms menu.
			Vector<String> values = new Vector<String>();
			values.add("HA");
			values.add("LA");
			values.add("SA");
			values.add("BA");
			values.add("VZ");
			values.add("KA");
			values.add("FA");
			values.add("BE");
			values.add("BW");
			values.add("FB");
			values.add("KI");
			PrintGroup printGroup = null;
			for (int i = 0; i < values.size(); i++) {
				printGroup = AppContext.getInstance()
						.getDeclaration()
						.getPrintGroup(values.get(i));
				// A code missing from the declaration produces no menu entry and no submenu.
				if (printGroup != null) {
					AppAction action = ActionFactory.create(OpenFormAction.class,
							new PrintGroup[] { printGroup });
					// The HA group is matched by identity. Its action is cloned so the toolbar
					// copy can carry its own tooltip without changing the menu item.
					if (printGroup == AppContext.getInstance()
							.getDeclaration()
							.getPrintGroup("HA")) {
						// Overwrites the static field unconditionally. From now on
						// getTaxFormAction returns this clone instead of its TaxReturnAction
						// fallback.
						taxFormAction = action.clone();
						taxFormAction.putValue(Action.SHORT_DESCRIPTION,
								Messages.getInstance()
								.get("_menuItemSteuererklaerungToolTip"));
					}
					AppMenuItem item = new AppMenuItem
							(action);
					formsMenu.add(item);

					// The securities submenu always gets the WA and WC print groups right after
					// the HA item.
					if (printGroup.getCode()
							.equals("HA")) {
						AppMenu securitiesMenu = new AppMenu("Wertschriften");
						printGroup = AppContext.getInstance()
								.getDeclaration()
								.getPrintGroup("WA");
						securitiesMenu.add(new AppMenuItem
								(ActionFactory.create(OpenFormAction.class,
										new PrintGroup[] { printGroup })));
						printGroup = AppContext.getInstance()
								.getDeclaration()
								.getPrintGroup("WC");
						securitiesMenu.add(new AppMenuItem
								(ActionFactory.create(OpenFormAction.class,
										new PrintGroup[] { printGroup })));
						formsMenu.add(securitiesMenu);
					}
					else if ("LA".equals(printGroup.getCode())) {
						// Starts hidden. The forms-menu listener reveals it only when active
						// maintenance entries exist.
						maintenanceMenu = new AppMenu(maintenanceCostsLabel);
						// Each time the submenu opens, all items are detached from their actions
						// and removed. hasMaintenanceEntries then refills it and decides whether
						// it stays visible.
						maintenanceMenu.addMenuListener(new MenuAdapter() {

							@Override
							public void menuSelected(MenuEvent e) {
								for (int i = 0; i < maintenanceMenu.getMenuComponentCount(); i++) {
									if (maintenanceMenu.getMenuComponent(i) instanceof AppMenuItem) {
										((AppMenuItem) maintenanceMenu.getMenuComponent(i))
										.setAction(null);
									}
								}
								maintenanceMenu.removeAll();
								boolean visible = hasMaintenanceEntries();
								maintenanceMenu.setVisible(visible);
							}
						});

						// Hidden until the forms menu opens and finds entries.
						maintenanceMenu.setVisible(false);
						formsMenu.add(maintenanceMenu);
					}
					else if ("KI".equals(printGroup.getCode())) {
						// Child-care submenu, rebuilt on opening the same way as the maintenance
						// submenu.
						childCareMenu = new AppMenu(childCareCostsLabel);
						childCareMenu.addMenuListener(new MenuAdapter() {

							@Override
							public void menuSelected(MenuEvent e) {
								for (int i = 0; i < childCareMenu.getMenuComponentCount(); i++) {
									if (childCareMenu.getMenuComponent(i) instanceof AppMenuItem) {
										((AppMenuItem) childCareMenu.getMenuComponent(i))
										.setAction(null);
									}
								}
								childCareMenu.removeAll();
								boolean visible = hasChildCareEntries();
								childCareMenu.setVisible(visible);
							}
						});

						childCareMenu.setVisible(false);
						formsMenu.add(childCareMenu);

						// Alimony submenu, placed after child care and rebuilt on each opening.
						childAlimonyMenu = new AppMenu(childAlimonyLabel);
						childAlimonyMenu.addMenuListener(new MenuAdapter() {

							@Override
							public void menuSelected(MenuEvent e) {
								for (int i = 0; i < childAlimonyMenu.getMenuComponentCount(); i++) {
									if (childAlimonyMenu.getMenuComponent(i) instanceof AppMenuItem) {
										((AppMenuItem) childAlimonyMenu.getMenuComponent(i))
										.setAction(null);
									}
								}
								childAlimonyMenu.removeAll();
								boolean visible = hasChildAlimonyEntries();
								childAlimonyMenu.setVisible(visible);
							}
						});
						childAlimonyMenu.setVisible(false);
						formsMenu.add(childAlimonyMenu);
					}
				}
			}
		}
		return formsMenu;
	}

	/**
	 * Fuellt das Liegenschaften-Untermenu.
	 *
	 * @return true, wenn Eintraege vorhanden sind
	 */
	private boolean hasMaintenanceEntries() {
		// Despite the name, this fills maintenanceMenu as well as testing. It resolves the LA
		// print group to its declaration entry through the root container and adds one item per
		// non-null active child. It returns true if at least one was added.
		PrintGroup mainPrintGroup =
				AppContext.getInstance().getDeclaration().getPrintGroup("LA");

		String printGroupName =
				ElementUtils.getEntryName(mainPrintGroup,
						AppContext.getInstance().getRootContainer());
		DeclarationEntry parentEntry =
				AppContext.getInstance().getDeclaration().getEntry(printGroupName);

		Iterator i = AppContext.getInstance().getDeclaration().getChildren(parentEntry);

		boolean hasEntries = false;
		while (i.hasNext()) {
			DeclarationEntry entry = (DeclarationEntry) i.next();
			if ((entry != null) && entry.isActive()) {

				maintenanceMenu.add(new AppMenuItem(createFormAction(entry,
						maintenanceCostsLabel)));
				hasEntries = true;
			}
		}

		return hasEntries;
	}

	/**
	 * Fuellt das Drittbetreuungskosten-Untermenu.
	 *
	 * @return true, wenn Eintraege vorhanden sind
	 */
	private boolean hasChildCareEntries() {
		// Same lookup under the KI print group. Only active children of form type KD are added to
		// the child-care submenu.
		PrintGroup mainPrintGroup =
				AppContext.getInstance().getDeclaration().getPrintGroup("KI");

		String printGroupName =
				ElementUtils.getEntryName(mainPrintGroup,
						AppContext.getInstance().getRootContainer());
		DeclarationEntry parentEntry =
				AppContext.getInstance().getDeclaration().getEntry(printGroupName);

		Iterator i = AppContext.getInstance().getDeclaration().getChildren(parentEntry);

		boolean hasEntries = false;
		while (i.hasNext()) {
			DeclarationEntry entry = (DeclarationEntry) i.next();
			if ((entry != null) && "KD".equals(entry.getFormType().getCode()) &&
					entry.isActive()) {

				childCareMenu.add(new AppMenuItem(createFormAction(entry,
						childCareCostsLabel)));
				hasEntries = true;

			}
		}

		return hasEntries;
	}

	/**
	 * Fuellt das Kinderalimente-Untermenu.
	 *
	 * @return true, wenn Eintraege vorhanden sind
	 */
	private boolean hasChildAlimonyEntries() {
		PrintGroup mainPrintGroup =
				AppContext.getInstance().getDeclaration().getPrintGroup("KI");

		String printGroupName =
				ElementUtils.getEntryName(mainPrintGroup,
						AppContext.getInstance().getRootContainer());
		DeclarationEntry parentEntry =
				AppContext.getInstance().getDeclaration().getEntry(printGroupName);

		boolean hasEntries = false;
		// Two passes over the KI children put every active KB entry before any active KC entry,
		// whatever order the declaration returns. The second pass needs a new iterator because the
		// first is used up.
		Iterator i = AppContext.getInstance().getDeclaration().getChildren(parentEntry);

		while (i.hasNext()) {
			DeclarationEntry entry = (DeclarationEntry) i.next();
			if ((entry != null) && "KB".equals(entry.getFormType().getCode())
					&& entry.isActive()) {
				childAlimonyMenu.add(new AppMenuItem(
						createFormAction(entry, childAlimonyLabel)));
				hasEntries = true;
			}
		}

		i = AppContext.getInstance().getDeclaration().getChildren(parentEntry);

		while (i.hasNext()) {
			DeclarationEntry entry = (DeclarationEntry) i.next();
			if ((entry != null) && "KC".equals(entry.getFormType().getCode())
					&& entry.isActive()) {
				childAlimonyMenu.add(new AppMenuItem(
						createFormAction(entry, childAlimonyLabel)));
				hasEntries = true;
			}
		}

		return hasEntries;
	}

	/**
	 * @return taxCalcMenu
	 */
	public AppMenu getTaxCalcMenu() {
		// Built once with its single tax calculation entry.
		if (taxCalcMenu == null) {
			taxCalcMenu = new AppMenu("_menuSteuerberechnung");

			taxCalcMenu.add(new AppMenuItem
					(ActionFactory.get(TaxCalculationAction.class)));
		}
		return taxCalcMenu;
	}

	/**
	 * @return das Extras-Menu
	 */
	public AppMenu getExtrasMenu() {
		// The sidebar check item comes first, followed by password, calculator, options and, after
		// a separator, the private note.
		if (extrasMenu == null) {
			extrasMenu = new AppMenu("_menuExtras");

			extrasMenu.add(getToggleAction());
			extrasMenu.add(new AppMenuItem(
					ActionFactory.get(ChangePasswordAction.class)));

			extrasMenu.add(new AppMenuItem
					(ActionFactory.get(CalculatorAction.class)));

			extrasMenu.add(new AppMenuItem
					(ActionFactory.get(OptionsAction.class)));
			extrasMenu.addSeparator();

			extrasMenu.add(new AppMenuItem
					(ActionFactory.get(PrivateNoteAction.class)));
		}
		return extrasMenu;
	}

	/**
	 * @return das Links-Menu
	 */
	public AppMenu getLinksMenu() {
		// Built once with the fixed link actions.
		if (linksMenu == null) {
			linksMenu = new AppMenu("_menuLinks");

			linksMenu.add(new AppMenuItem
					(ActionFactory.get(InternetLink1Action.class)));
			linksMenu.add(new AppMenuItem
					(ActionFactory.get(InternetLink2Action.class)));
			linksMenu.add(new AppMenuItem
					(ActionFactory.get(InternetLink3Action.class)));
			linksMenu.add(new AppMenuItem
					(ActionFactory.get(InternetLink5Action.class)));
			linksMenu.add(new AppMenuItem
					(ActionFactory.get(InternetLink6Action.class)));
			linksMenu.add(new AppMenuItem
					(ActionFactory.get(InternetLink7Action.class)));
			linksMenu.add(new AppMenuItem
					(ActionFactory.get(InternetLink8Action.class)));
			linksMenu.add(new AppMenuItem
					(ActionFactory.get(InternetLink9Action.class)));
		}
		return linksMenu;
	}

	/**
	 * @return das Hilfe-Menu
	 */
	public AppMenu getHelpMenu() {
		// Built once: law codes, help, news and info, grouped by separators.
		if (helpMenu == null) {
			helpMenu = new AppMenu("_menuHilfe");

			helpMenu.add(new AppMenuItem
					(ActionFactory.get(LawCodesAction.class)));

			helpMenu.add(new AppMenuItem
					(ActionFactory.get(HelpAction.class)));

			helpMenu.addSeparator();

			helpMenu.add(new AppMenuItem
					(ActionFactory.get(WhatsNewAction.class)));

			helpMenu.addSeparator();

			helpMenu.add(new AppMenuItem
					(ActionFactory.get(InfoAction.class)));
		}
		return helpMenu;
	}

	/**
	 * @return toolBar
	 */
	public AppToolBar getToolBar() {
		// Built once with a fixed button order. It also hands the back and forward actions to
		// HistoryController so history position controls their enabled state.
		if (toolBar == null) {
			toolBar = new AppToolBar();
			toolBar.setOrientation(SwingConstants.HORIZONTAL);
			toolBar.setFloatable(false);

			toolBar.add(new ToolButton
					(ActionFactory.get(HistoryBackAction.class)));
			toolBar.add(new ToolButton
					(ActionFactory.get(HistoryForwardAction.class)));
			HistoryController.getInstance().setBackAction(
					ActionFactory.get(HistoryBackAction.class));
			HistoryController.getInstance().setForwardAction(
					ActionFactory.get(HistoryForwardAction.class));
			toolBar.addSeparator();

			toolBar.add(new ToolButton(ActionFactory.get(NewAction.class)));
			toolBar.add(new ToolButton(ActionFactory.get(OpenAction.class)));
			toolBar.add(new ToolButton(ActionFactory.get(SaveAction.class)));
			toolBar.add(new ToolButton(ActionFactory.get(PrintAction.class)));
			toolBar.add(new ToolButton(ActionFactory.get(UploadAction.class)));
			toolBar.addSeparator();
			toolBar.add(new ToolButton
					(ActionFactory.get(PersonalDataAction.class)));
			toolBar.add(new ToolButton(ActionFactory.get(StartDialogAction.class)));
			toolBar.addSeparator();
			toolBar.add(getSidebarButton());

			toolBar.addSeparator();

			toolBar.add(getZoomControl());
			// Zoom-Control nicht ueber die bevorzugte Breite hinaus strecken
			getZoomControl().setMaximumSize(getZoomControl().getPreferredSize());
			toolBar.addSeparator();

			toolBar.add(new ToolButton
					(ActionFactory.get(HelpAction.class)));
			// The law-codes button remembers which component held focus before it, so the action
			// can refer to that field.
			toolBar.add(new FocusAwareButton
					(ActionFactory.get(LawCodesAction.class)));

			toolBar.addSeparator();

			// Whichever tax-form action is current at build time is used: the clone from
			// getFormsMenu if the forms menu already exists, otherwise TaxReturnAction.
			toolBar.add(new ToolButton(getTaxFormAction()));

			toolBar.addSeparator();

			toolBar.add(new ToolButton
					(ActionFactory.get(InsertRowAction.class)));
			toolBar.add(new ToolButton
					(ActionFactory.get(AddRowAction.class)));
			toolBar.add(new ToolButton
					(ActionFactory.get(DeleteRowAction.class)));
			toolBar.add(new ToolButton
					(ActionFactory.get(MoveUpAction.class)));
			toolBar.add(new ToolButton
					(ActionFactory.get(MoveRowDownAction.class)));

			toolBar.addSeparator();

			toolBar.add(new ToolButton(
					ActionFactory.get(BackAction.class)));
			toolBar.add(new ToolButton(
					ActionFactory.get(ForwardAction.class)));

			// Glue pushes the private-note button to the far right edge.
			toolBar.add(Box.createHorizontalGlue());

			toolBar.add(new ToolButton(ActionFactory.get(PrivateNoteAction.class)));
		}
		return toolBar;
	}

	/**
	 * @param num Seitennummer (ab 1)
	 * @return Button der Seite
	 */
	public ToggleToolButton getPageButton(
			final int num) {
		// num is 1-based and must lie between 1 and pageCount, or the array access fails. Each
		// button gets Ctrl plus the numpad digit in its window: for num 2, VK_NUMPAD0 + 2 is
		// NUMPAD2, bound to "seite2action". The selected icon is "page2a.png".
		if (pageButtons[num - 1] == null) {
			pageButtons[num - 1] = new ToggleToolButton(
					ActionFactory.create(PageAction.class,
							new Integer(num)));

			String pressAction = "seite" + num
					+ "action";
			pageButtons[num - 1].getInputMap(
					JComponent.WHEN_IN_FOCUSED_WINDOW).put(
							KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0 + num,
									InputEvent.CTRL_MASK),
							pressAction);
			pageButtons[num - 1].getActionMap().put(
					pressAction,
					ActionFactory.create(PageAction.class,
							new Integer(num)));
			pageButtons[num - 1].setSelectedIcon(new ImageIcon(ResourceManager
					.getInstance().getImage(
							"page" + num + "a.png")));
		}

		return pageButtons[num - 1];
	}

	/**
	 * @return sidebarButton
	 */
	public ToggleToolButton getSidebarButton() {
		// Created on first call, toggling CheckAction. setSidebarState assumes it already exists.
		if (sidebarButton == null) {
			sidebarButton = new ToggleToolButton(
					ActionFactory.get(CheckAction.class));
		}

		return sidebarButton;
	}

	/**
	 * @param entry
	 * @param label
	 * @return AppAction
	 */
	public AppAction createFormAction(final DeclarationEntry entry,
			final String label) {
		// Label is the form title plus a property number, or a child number for the child-care and
		// alimony labels. The number is the row's position in its table plus one. A row at index 2
		// gives "… Nr. 3", and navigation uses the zero-based index 2 with target level 3.
		String labelPart = " für Liegenschaft Nr. ";

		if ((childCareCostsLabel.equals(label)) ||
				(childAlimonyLabel.equals(label))) {
			labelPart = " für Kind Nr. ";
		}

		RowElement row = entry.getRow();
		final int index = row.getTable()
				.indexOf(row);

		labelPart += Integer.toString(index + 1);

		AppAction action = new AppAction(entry.getFormType()
				.getTitle()
				+ labelPart) {
			public void perform(ActionEvent e) {
				// The main frame shows busy only for the navigation itself.
				SystemTools.setBusy(getMainFrame(), true);

				NavTarget command = new NavTarget(3,
						entry.getFormType().getCode(),
						index);
				AppContext.getInstance().getNavigator()
				.navigate(null, command);

				SystemTools.setBusy(getMainFrame(), false);
			}
		};

		return action;
	}

	/**
	 * @return taxFormAction
	 */
	public static AppAction getTaxFormAction() {
		// Falls back to TaxReturnAction only while getFormsMenu has not yet set the HA clone.
		if (taxFormAction == null) {
			taxFormAction = ActionFactory
					.get(TaxReturnAction.class);
		}

		return taxFormAction;
	}

	/**
	 * @return privateNoteAction
	 */
	public static AppAction getPrivateNoteAction() {
		// Cached on first call and reused after that.
		if (privateNoteAction == null) {
			privateNoteAction =
					ActionFactory
					.get(PrivateNoteAction.class);
		}

		return privateNoteAction;
	}

	/**
	 * Schaltet Seitenleiste sichtbar!
	 *
	 * @param open
	 */
	public void setSidebarState(final boolean open) {
		// Opening validates first, so the sidebar shows current results. Menu check item and
		// toolbar toggle are set either way so they never disagree with the sidebar.
		if (open) {
			ValidationManager.getInstance().validate();
			getMainFrame().setSidebarVisible(true);
			getToggleAction().setState(true);
			sidebarButton.setSelected(true);
		} else {
			getMainFrame().setSidebarVisible(false);
			getToggleAction().setState(false);
			sidebarButton.setSelected(false);
		}
	}

	/**
	 * closeApplication
	 *
	 * @param askUser true, wenn vorher nachgefragt und gespeichert werden soll
	 * @return true, wenn das Programm beendet werden soll, false
	 * im anderen Falle.
	 */
	public boolean closeApplication(final boolean askUser) {
		// With askUser, a refusal in confirmSave or saveIfPending aborts and returns false.
		// Otherwise the current document is deactivated, the help window and main frame are
		// closed, and the process exits with 0. The final return is reached only if exit comes
		// back.
		if (askUser) {
			if (! Workflow
					.getInstance().confirmSave()) {
				return false;
			}

			if (! Workflow
					.getInstance().saveIfPending()) {
				return false;
			}
		}

		if (getCurrentDocument() != null) {
			// deactivate old document
			new OutputWriter(new FiscFileExporter())
			.deactivate(getCurrentDocument());
		}

		if (helpWindow != null) {
			helpWindow.close();
		}
		getMainFrame().close();
		JfwApplication.exit(0);

		return true;
	}

	/**
	 * @param pageId
	 */
	public void beginNavigation(final String pageId) {
		// Marks the pane busy and sets skipNextShow. The hidePage that follows then keeps the old
		// view until showPage installs the new one.
		SystemTools.setBusy(getScrollPane(), true);
		skipNextShow = true;
	}

	/**
	 * showPage
	 *
	 * @param page
	 */
	public void showPage(final FormPage page) {
		// Local variable shadows the static field of the same name.
		AppAction privateNoteAction
		= ActionFactory
		.get(PrivateNoteAction.class);

		if ((getCurrentDocument() != null)
				&& (getCurrentDocument().getModel() != null)) {
			String notice = getCurrentDocument()
					.getModel()
					.get("StaticElements")
					.get("MDT_CPrivateNotiz")
					.getText();
			// A non-empty private note gets the note-with-preferences icon, otherwise the plain
			// notebook icon, so the button shows whether a note exists.
			if (SystemTools.hasText(notice)) {
				privateNoteAction.putValue(Action.SMALL_ICON,
						new ImageIcon(ResourceManager.getInstance()
								.getImage("notebook_preferences.png")));
			} else {
				privateNoteAction.putValue(Action.SMALL_ICON,
						new ImageIcon(ResourceManager.getInstance()
								.getImage("notebook.png")));
			}
		}

		// Oberfläche refreshen
		if (getMainFrame().getZoomFactor() == 0d) {
			// Both branches set the frame's current zoom factor again, including 0, which forces
			// the form display to refresh.
			getMainFrame().setZoomFactor(0d);
		} else {
			getMainFrame().setZoomFactor(getMainFrame()
					.getZoomFactor());
		}

		// Printing becomes available once any page has been shown.
		ActionFactory.get(PrintAction.class)
		.setEnabled(true);

		// Page actions beyond the form's page count are disabled. A 2-page form leaves pages 1 and
		// 2 enabled and 3 and 4 disabled.
		int validPages = page.getEntry()
				.getFormType()
				.getPageCount();
		for (int i = 1; i <= Start.pageCount; i++) {
			if (i > validPages) {
				ActionFactory.create(PageAction.class,
						new Integer(i))
				.setEnabled(false);
			} else {
				ActionFactory.create(PageAction.class,
						new Integer(i))
				.setEnabled(true);
			}

		}

		// Selects the toggle button of the shown page and puts the page's component into the
		// scroll pane.
		getPageButton(page.getPageNumber())
		.setSelected(true);

		getScrollPane().setViewportView(page.getComponent());

		SystemTools.setBusy(getScrollPane(),
				false);

		// Reset here so the next hidePage behaves normally again.
		skipNextShow = false;
	}

	/**
	 * hidePage
	 *
	 * @param page
	 */
	public void hidePage(final FormPage page) {
		// Right after beginNavigation the viewport is kept, and the flag is consumed. Otherwise
		// the view is emptied.
		if (skipNextShow == true) {
			skipNextShow = false;
		} else {
			getScrollPane().setViewportView(null);
		}
	}

	/**
	 * Deletes currently displayed form.
	 */
	public void deleteForm() {
		// Deletes the current page's form after a yes in the confirmation dialog. The history
		// position is recorded first so the page shown afterwards can be chosen. Validation runs
		// once the deletion is done.
		FormPage page = AppContext.getInstance().getCurrentPage();

		if (page != null) {
			DeclarationEntry entry = page.getEntry();

			String titel = Messages.getInstance().format("_ProgramName",
					new String[] { String.valueOf(2013) });
			if (MessageDialogs.showConfirmDialog(titel,
					"formularLoeschenAbfrage",
					new Object[] { entry.getName() },
					JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				SystemTools.setBusy(getMainFrame(), true);

				// Position before deletion, compared afterwards to see whether entry.delete moved
				// the history.
				int lastPage = HistoryController.getInstance()
						.getPosition();

				if (entry.getFormType()
						.getCode()
						.equals("CC")) {
					// Deleting a CC form also clears the field CC1_NAnzTageSteuerpflicht.
					AppContext
					.getInstance()
					.getRootContainer()
					.get("CC1_NAnzTageSteuerpflicht")
					.clear();
				}

				entry.delete();

				// Empty history goes to the tax form. A moved position only refreshes. Otherwise
				// it goes back one step if possible, else to the tax form.
				if (HistoryController.getInstance()
						.isEmpty()) {
					getTaxFormAction().actionPerformed(null);
				} else {
					if (lastPage != HistoryController.getInstance()
							.getPosition()) {
						HistoryController.getInstance()
						.refresh();
					} else {
						if (HistoryController.getInstance()
								.canGoBack()) {
							HistoryController.getInstance()
							.goBack();
						} else {
							getTaxFormAction().actionPerformed(null);
						}
					}
				}
				ValidationManager.getInstance().validate();
				SystemTools.setBusy(getMainFrame(),
						false);
			}
		}

	}

	/**
	 * applyZoom
	 *
	 * @param zoomFactor double
	 */
	public void applyZoom(final double zoomFactor) {
		// Refreshes the view, then lets the zoom control fit the current page to the scroll pane's
		// width, passing 30 as the final argument. A factor of 0 is what the resize listener
		// passes in fit mode.
		AppContext.getInstance()
		.updateView();

		// zoomeAnpassen
		zoomControl.fit(zoomFactor,
				Start.getInstance()
				.getScrollPane()
				.getSize().width,
				AppContext.getInstance().getCurrentPage(),
				30);
	}

	/**
	 * @return zoomControl
	 */
	private ZoomControl getZoomControl() {
		// Created on first call through initZoomControl.
		if (zoomControl == null) {
			initZoomControl();
		}

		return zoomControl;
	}

	/**
	 * @return boolean
	 */
	public boolean isZoomFit() {
		// Creates the zoom control if needed and reports whether it is in fit mode.
		return getZoomControl().isFit();
	}

	/**
	 * initZoomControl
	 */
	public void initZoomControl() {
		// Creates the control only once, starting from the main frame's zoom factor.
		if (zoomControl == null) {
			zoomControl = new ZoomControl(getMainFrame(),
					Messages.getInstance()
					.get("_menuItemZoomToolTip"));

			zoomControl.setup(getMainFrame()
					.getZoomFactor(), 0d, null, 0);
		}
	}

	/**
	 * exportXml
	 */
	public void exportXml() {
		// Prepares ReportBuilder for printing. It sets the supplier system property, serialises
		// the current model to a DOM document and attaches stylesheets, schema, error flag, header
		// and spec. Any exception is logged and resets ReportBuilder, so no half-configured report
		// remains.
		try {
			// Zulieferer setzen
			System.setProperty("Lieferant", "4");

			String[] stylesheets = { XmlResources.class.getResource(
					"AbxBarcodeTransformator.xsl").toString(),
					XmlResources.class.getResource("AbxClean.xsl").toString() };

			OutputWriter writer = new OutputWriter(new FiscFileExporter());
			Document doc = writer.getXmlWriter()
					.toDocument(getCurrentDocument().getModel());

			String registryNr =
					AppContext.getInstance().getModel()
					.get("StaticElements").get("MDT_CRegNr").getText();
			// Output name: the municipality number formatted by SystemTools.formatNumber with 2,
			// an underscore, then the registry number.
			String outputName =
					SystemTools.formatNumber(AppContext.getInstance().getModel()
							.get("StaticElements").getValue("MDT_NKantGemeindeNr"), 2)
					+ "_" + registryNr;

			ReportBuilder
			.getInstance()
			.setHasErrors(ValidationManager.getInstance().hasErrors());
			ReportBuilder
			.getInstance()
			.setStylesheets(stylesheets);
			ReportBuilder
			.getInstance()
			.setDocument(doc);
			URL schema = XmlResources.class.getResource(
					"2013DeklarationTGnat.xsd");
			ReportBuilder
			.getInstance()
			.setSchema(schema);
			// Header for a TG declaration of the model's year, carrying the output name built
			// above.
			ReportHeader header = new ReportHeader(
					"Sample Software Ltd", "TG",
					AppContext.getInstance().getModel()
					.getYear(), ReportHeader.Type.DECLARATION, outputName,
					"Fisc", "1.0");
			ReportBuilder
			.getInstance()
			.setHeader(header.build());
			ReportBuilder
			.getInstance()
			.setSpec(ReportSpec.class);
		}
		catch (Exception e) {
			logger.error("Druckdaten der Steuererklärung nicht erstellt", e);
			ReportBuilder
			.getInstance()
			.reset();
		}
	}


	/**
	 * Checks pre-conditions for printing
	 *
	 * @param doUpload boolean
	 * @return boolean
	 */
	public boolean checkBeforePrint(final boolean doUpload) {
		// Help windows are closed and the declaration validated before deciding. Errors open the
		// sidebar. Restricted installations must pass the license check first or get false.
		closeHelpWindow();
		closeInstructionWindow();

		ValidationManager.getInstance().validate();

		if (ValidationManager.getInstance().hasErrors() && !getMainFrame().isSidebarVisible()) {
			setSidebarState(true);
		}

		if ((! JfwApplication.isRestricted())
				|| new StartupHelper().checkLicense(getMainFrame())) {
			if (ValidationManager.getInstance().hasErrors()) {
				if (! getMainFrame().isSidebarVisible()) {
					setSidebarState(true);
				}
				// With errors, an upload is refused with a message and returns false. A print asks
				// for confirmation, and the BACK answer cancels.
				if (doUpload) {
					MessageDialogs.showError("_DlgValidTitel",
							"_DlgValidErrorUpload");
					return false;
				}
				int answer = ConfirmDialogs.askConfirmation("_DlgValidTitel",
						"_DlgValidError", null);

				if (answer == BaseDialog.BACK) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * printDocument
	 */
	public void printDocument() {
		// Without validation errors the user can choose to upload instead. UploadAction then gets
		// the command "REDIRECTED". Otherwise printing continues on a worker thread.
		if (! checkBeforePrint(false)) {
			return;
		}

		if ((! ValidationManager.getInstance().hasErrors())
				&& (MessageDialogs.showConfirmDialog(JfwApplication.current.getMainWindow(),
						null, "upload.printorupload",
						JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)) {

			ActionFactory.get(UploadAction.class)
			.actionPerformed(
					new ActionEvent(this,
							0,
							"REDIRECTED"));
		} else {
			// Off the event thread: prepares print data and forms with a progress message, asks
			// for print options on the event thread, prints if confirmed, and always cleans up.
			// Each failing stage logs, shows an error naming the log file, and stops.
			WorkerThread th = new WorkerThread("Drucken") {
				public void run() {
					SystemTools.setBusy(getMainFrame(), true);

					MessageDialogs
					.showProgress("druckenVorbereiten");

					// If preparation fails, the print dialog is never shown. finally still hides
					// the progress message and clears the busy state.
					try {
						exportXml();
						AppContext.getInstance().prepareForPrint();

						Iterator i = AppContext.getInstance()
								.getDeclaration()
								.getEntries();

						while (i.hasNext()) {
							((DeclarationEntry) i
									.next()).prepare(PdfDocument.STATE_EXCLUDED);
						}
					}
					catch (Exception e) {
						Start.logger.error("Fehler im Drucken-Thread beim Barcode aufbereiten.",
								e);
						MessageDialogs.showError(Messages.getInstance().format("_ProgramName",
								new String[] { String.valueOf(2013) }),
								"_druckProblemException",
								new String[] { Start.getUserFiscDir() + JfwApplication.current.getLogFileName() });
						return;
					}
					finally {
						MessageDialogs
						.hideProgress();
						SystemTools.setBusy(getMainFrame(),
								false);
					}

					// Nachfragen, ob und wie gedruckt werden soll
					SystemTools.invokeAndWait(new Runnable() {

						@Override
						public void run() {
							// The dialog runs on the event thread while this thread waits. Its
							// result is kept in the printResult field because the anonymous
							// runnable cannot assign a local variable.
							PrintOrderDialog printDialog =
									new PrintOrderDialog(
											getMainFrame());
							printResult = printDialog
									.showDialog();
						}
					});

					// Prints only when the OK flag is set. The PDF-export and save-as-PDF flags
					// are read from the same bit set.
					if (SystemTools.hasFlag(printResult,
							BaseDialog.OK)) {
						final boolean pdfExport = SystemTools.hasFlag(printResult,
								PrintOrderDialog.PDF_EXPORT_FLAG);
						final boolean saveAsPdf = SystemTools.hasFlag(printResult,
								PrintOrderDialog.SAVE_AS_PDF_FLAG);
						NativePrintJob pj = new NativePrintJob();
						pj.printDocument(pdfExport,
								ValidationManager
								.getInstance().hasErrors(),
								saveAsPdf);
					}
					// Cleanup runs whether or not the user printed.
					try {
						SystemTools.setBusy(getMainFrame(),
								true);

						AppContext.getInstance()
						.cleanUpAfterPrint();
					}
					catch (Exception e) {
						Start.logger.error("Fehler im Drucken-Thread bei cleanUpAfterPrint()",
								e);
						MessageDialogs.showError(Messages.getInstance().format("_ProgramName",
								new String[] { String.valueOf(2013) }),
								"_druckProblemException",
								new String[] { Start.getUserFiscDir() + JfwApplication.current.getLogFileName() });
						return;
					}
					finally {
						SystemTools.setBusy(getMainFrame(),
								false);
					}
				}
			};
			th.start();
		}
	}

	/**
	 * @return java.lang.String
	 */
	public String getNavigationSequence() {
		return Start.navigationSequence;
	}

	/**
	 * @param src int
	 */
	public void navigate(final int src) {
		// Same as navigate with no file.
		navigate(src, null);
	}

	/**
	 * @param src int
	 * @param file File
	 */
	public void navigate(final int src, final File file) {
		// Dispatches the start panel's choices: exit, new, open, import and delete.
		if (src == StartPanel.ACTION_EXIT) {
			// Exits without asking. Only if closeApplication returns false is the start screen
			// shown again.
			if (! closeApplication(false)) {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						showStartScreen();
					}
				});
			}
		} else if (src == StartPanel.ACTION_NEW) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					ActionFactory
					.get(NewAction.class)
					.actionPerformed(new ActionEvent(this,
							0,
							StartPanel.class
							.getName()));
				}
			});
		} else if (src == StartPanel.ACTION_OPEN) {
			openFile(file);
		} else if (src == StartPanel.ACTION_IMPORT) {
			// Offers a backup first. Result 2 clears the document and navigates to workflow
			// command 1. Result 0 takes the offered document and goes to the home form. Any other
			// result resets the writer and imports the chosen file into a new document.
			OutputDocument doc = Start
					.getInstance()
					.createDocument();

			int result = new OutputWriter(new FiscFileExporter())
					.offerBackup(doc);

			if (result == 2) {
				Start.getInstance()
				.setCurrentDocument(null);
				Workflow
				.getInstance()
				.navigate(Workflow
						.getInstance()
						.commandFor(1));
				return;
			}
			if (result == 0) {
				Start.getInstance()
				.setCurrentDocument(doc);
				Workflow
				.getInstance()
				.navigate(Workflow
						.getInstance()
						.commandFor(Workflow.HOME_FORM_ID));
				return;
			}
			new OutputWriter(new FiscFileExporter())
			.reset();
			// The import fills a fresh document that is already current, so PeruebImport writes
			// into the active model.
			setCurrentDocument(createDocument());

			boolean success = new PeruebImport(file).importData();

			// After a successful import the master-data dialog opens marked dirty, and its result
			// drives the workflow. A failed import clears the document and returns to the start
			// screen.
			if (success) {
				StammdatenDialog stammdatenDialog = (StammdatenDialog) Workflow
						.getInstance()
						.createDialog(Workflow.HOME_FORM_CLASS,
								getMainFrame());

				stammdatenDialog.markDirty(true);

				int stammdatenDialogResult =
						stammdatenDialog.showDialog();

				Workflow
				.getInstance()
				.runWorkflow(stammdatenDialog,
						stammdatenDialogResult);
			} else {
				setCurrentDocument(null);
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						showStartScreen();
					}
				});
			}
		} else if (src == StartPanel.ACTION_DELETE) {
			// Wraps the file in a document just for deletion. The start screen is shown again
			// whatever deleteDocument reports.
			OutputDocument doc = new OutputDocument(file,
					false);
			deleteDocument(doc);
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					showStartScreen();
				}
			});
		}
	}

	/**
	 * Hauptfenster in Startzustand versetzen
	 */
	public void showStartScreen() {
		// Resets AppContext and then switches the window to the start screen.
		AppContext
		.getInstance()
		.reset();
		getMainFrame().setStartScreen(true);
	}

	/**
	 * Oeffnen der Hilfe zum Formular
	 *
	 * @param wegleitungsURL URL
	 * @param hilfeIndexRefs Liste von Keys, möglichst Objektbezogen
	 */
	public void showHelpPage(final URL wegleitungsURL,
			final HelpKeys hilfeIndexRefs) {
		// Looks up the help keys in F1HelpMapping in order; the first non-empty mapping wins. A
		// failing lookup prints a note and tries the next key, and "default" is used if none
		// matches. The external viewer opens the guide URL without the page. Restricted
		// installations without a viewer command first ask for one, and answer 2 cancels.
		MappingBundle objektHelpMapping =
				new MappingBundle("ch.talterio.taxmodel.daten.F1HelpMapping",
						AppContext.getInstance()
						.getDeclaration().getLocale(),
						getClass()
						.getClassLoader());
		String keyValue = null;

		if (hilfeIndexRefs != null) {
			for (int i = 0; i < hilfeIndexRefs.size(); i++) {
				try {
					keyValue = objektHelpMapping.getString(hilfeIndexRefs
							.get(i)
							+ "");

				} catch (Exception e) {
					System.out.println("!! Der Eintrag <"
							+ hilfeIndexRefs.get(i)
							+ "> fehlt in F1HelpMapping.properties");
				}
				if ((keyValue != null) && (keyValue.length() > 0)) {
					break;
				}
			}
		}

		if ((keyValue == null) || (keyValue.length() == 0)) {
			keyValue = objektHelpMapping.getString("default");
		}

		final String helpPage = keyValue;

		if ((UserPreferences.getInstance()
				.getBoolean("pdf.viewer.useexternal")) ||
				(JfwApplication.isRestricted())) {
			if (JfwApplication.isRestricted()
					&& (! SystemTools.hasText(UserPreferences.getInstance()
							.getString("pdf.viewer.cmd")))) {
				int result = (new PdfViewerDialog(
						getMainFrame())).showDialog();

				if (result == 2) {
					return;
				}
			}
			new ExternalViewer().open(wegleitungsURL, true);
		} else {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// The guide window is created once and reused; closeHelpWindow discards it.
					if (helpWindow == null) {
						helpWindow = new WegleitungWindow(
								getMainFrame(),
								Messages.getInstance().format("_Wegleitung",
										new String[] { String.valueOf(2013) }),
								wegleitungsURL);
					}
					helpWindow.showPage(helpPage);
				}
			});
		}
	}

	/**
	 * Oeffnen der Anleitung zum Formular
	 *
	 * @param instructionURL URL
	 * @param hilfeIndexRefs Liste von Keys, möglichst Objektbezogen
	 */
	public void showInstructions(final URL instructionURL,
			final HelpKeys hilfeIndexRefs) {
		// Same lookup as showHelpPage but against F1AnleitungHelpMapping, with no restricted-mode
		// check. On first use the window gets this object as its help host.
		MappingBundle objektHelpMapping =
				new MappingBundle("ch.talterio.jastine.pub.tg.nat.F1AnleitungHelpMapping",
						AppContext.getInstance()
						.getDeclaration().getLocale(),
						getClass()
						.getClassLoader());

		String keyValue = null;

		if (hilfeIndexRefs != null) {
			for (int i = 0; i < hilfeIndexRefs.size(); i++) {
				try {
					keyValue = objektHelpMapping.getString(hilfeIndexRefs
							.get(i)
							+ "");

				} catch (Exception e) {
					System.out.println("!! Der Eintrag <"
							+ hilfeIndexRefs.get(i)
							+ "> fehlt in F1AnleitungHelpMapping.properties");
				}
				if ((keyValue != null) && (keyValue.length() > 0)) {
					break;
				}
			}
		}

		if ((keyValue == null) || (keyValue.length() == 0)) {
			keyValue = objektHelpMapping.getString("default");
		}

		final String helpPage = keyValue;

		if ((UserPreferences.getInstance()
				.getBoolean("pdf.viewer.useexternal"))) {
			new ExternalViewer().open(instructionURL, true);
		} else {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					if (instructionWindow == null) {
						instructionWindow = new AnleitungWindow(
								getMainFrame(),
								Messages.getInstance().format("_Anleitung",
										new String[] { String.valueOf(2013) }),
								instructionURL);
						((AnleitungWindow) instructionWindow).setHelpHost(Start.this);
					}
					instructionWindow.showPage(helpPage);
				}
			});
		}
	}

	/**
	 * onDecline
	 */
	@Override
	public void onDecline() {
		// Declining shows the news through WhatsNewAction.
		ActionFactory
		.get(WhatsNewAction.class)
		.actionPerformed(null);
	}

	/** Helpwindow schliessen */
	public void closeHelpWindow() {
		// The field is cleared so the next showHelpPage builds a new window.
		if (helpWindow != null) {
			helpWindow.close();
		}

		helpWindow = null;
	}

	/** Instructionwindow schliessen */
	public void closeInstructionWindow() {
		// Cleared after closing, so showInstructions creates a new window next time.
		if (instructionWindow != null) {
			instructionWindow.close();
		}
		instructionWindow = null;
	}

	/** Reportwindow schliessen */
	@Override
	public void onConfirm() {
		// Confirming closes the report window and forgets it.
		if (reportWindow != null) {
			reportWindow.close();
		}
		reportWindow = null;
	}

	/**
	 * Register the initial list of file names
	 *
	 * @param neededFiles
	 */
	private void registerResources(final String[] neededFiles) {
		// Progress goes to i + 1 after each file, so 16 files report 1 to 16. That matches the
		// step count set from the same array in the constructor.
		for (int i = 0; i < neededFiles.length; i++) {
			PdfPreloader.preload(
					ResourceManager
					.getInstance().getResource(neededFiles[i]));
			JfwApplication.current.setProgress(i + 1);
		}
	}

	/**
	 * Toolbar button that tells LawCodesAction which component had focus before the button got it,
	 * and clears that on losing focus.
	 */
	private class FocusAwareButton extends ToolButton implements FocusListener {

		public FocusAwareButton(Action a) {
			super(a);
			addFocusListener(this);
		}

		@Override
		public void focusGained(FocusEvent e) {
			ActionFactory.get(LawCodesAction.class).setFocusComponent(e.getOppositeComponent());
		}

		@Override
		public void focusLost(FocusEvent e) {
			ActionFactory.get(LawCodesAction.class).setFocusComponent(null);
		}
	}
}
