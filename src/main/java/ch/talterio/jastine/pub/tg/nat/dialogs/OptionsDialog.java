/*
 * Builds a modal options dialog whose controls write user preferences directly as the user changes
 * them. buildUi registers every listener first, then lays out the sections, sizes the fields and
 * scroll pane, fills each control from UserPreferences through loadValues, and finally calls
 * beginEdit on the preferences. From then on each checkbox, radio button, combo box and text field
 * stores its value in UserPreferences at once. onApply and onOk check the PDF reader command and
 * the proxy input, then commit; onCancel cancels. A restartPending flag, raised when the zoom or
 * autosave setting really changes, decides whether a restart notice appears on apply or on reset.
 */
package ch.talterio.jastine.pub.tg.nat.dialogs;

import ch.talterio.jastine.context.ContextSettings;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.HelpSection;
import ch.talterio.jastine.io.document.OutputWriter;
import ch.talterio.jastine.pub.PdfReaderConfig;
import ch.talterio.jastine.pub.colors.AlternativeColorPanel;
import ch.talterio.jastine.pub.colors.ColorPanel;
import ch.talterio.jastine.pub.colors.DefaultColorPanel;
import ch.talterio.jastine.pub.config.Settings;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jastine.pub.tg.nat.persistence.FiscFileExporter;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.model.ComboItem;
import ch.talterio.jfw.model.ComboItemModel;
import ch.talterio.jfw.tools.ZoomConversion;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.ui.ComboBox;
import ch.talterio.jfw.ui.AppDialog;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.ui.ActionButton;
import ch.talterio.jfw.ui.TitledPanel;
import ch.talterio.jfw.ui.FileChooser;
import ch.talterio.jfw.ui.FieldUtils;
import ch.talterio.jfw.ui.TabPane;
import ch.talterio.jfw.ui.RadioButton;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.AppScrollPane;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * Modal dialog with OK, Cancel, Apply and Help buttons; the settings themselves live in
 * UserPreferences, so each new instance rebuilds its controls from the stored values.
 */
public class OptionsDialog extends AppDialog
{
    /**
     * Holds this dialog so the anonymous listeners, where this means the listener, can pass it as
     * parent to file choosers and message boxes.
     */
    private AppDialog dialogRoot = null;
    /**
     * Raised by the zoom and autosave listeners when the chosen value differs from the stored one;
     * showRestartNoticeIfNeeded shows its notice once and clears it.
     */
    private boolean restartPending = false;

    /**
     * Shared GridBag templates: label cells take spare width through weightx 1.0, field cells keep
     * their natural size, and button cells end their row with REMAINDER. GridBagLayout copies the
     * constraints on each add, so later edits to a template don't move components added earlier.
     */
    private GridBagConstraints labelConstraints;
    private GridBagConstraints fieldConstraints;
    private GridBagConstraints buttonConstraints;
    
    /**
     * Holds the further-options tab and the colors tab; onHelp picks the help section from its
     * selected index.
     */
    private TabPane tabbedPane = new TabPane();
    /**
     * Created in configureLayout and read right after the first pack, so it must exist before
     * buildUi resizes it.
     */
    private AppScrollPane scrollPane;    
    /**
     * Either the alternative or the default color panel, chosen from the application context
     * settings; loadValues refreshes it together with the other controls.
     */
    private ColorPanel colorPanel;

    /**
     * contentPanel keeps sectionsPanel at its top; sectionsPanel stacks one titled section per
     * full-width row.
     */
    private BasePanel contentPanel = new BasePanel();
    private BasePanel sectionsPanel = new BasePanel();
    
	private BasePanel fontPanel = new TitledPanel("_Schriftarten");
	private BasePanel zoomRowPanel = new BasePanel();
    
	private BasePanel workDirPanel = new TitledPanel("_Arbeitsverzeichnis");
	private BasePanel workDirFieldsPanel = new BasePanel();
	
	private BasePanel whatsNewPanel = new TitledPanel("_NeuerungsDialog");
	private BasePanel whatsNewRowPanel = new BasePanel();
	
	private BasePanel pdfCommandPanel = new TitledPanel("_PDFAufrufKommando");
	private BasePanel pdfCommandRowPanel = new BasePanel();

	/**
	 * Mac-only choice between preset readers and a custom command; it goes into the PDF section
	 * only on Mac.
	 */
	private BasePanel pdfReaderChoicePanel = new BasePanel();
	
	private TitledPanel updatePanel = new TitledPanel("options.update.titledpanel");
	private BasePanel updateOptionsPanel = new BasePanel();

	/**
	 * Auto-update toggle; while it is on, the three sub-option boxes below are disabled.
	 */
	private CheckBox autoUpdateCheckBox = new CheckBox("options.update.autoenabled");
	/**
	 * Each of these three boxes is checked only when its never-show-again key is absent from the
	 * preferences.
	 */
	private CheckBox checkOnStartupBox = new CheckBox("options.update.showcheckonstartup");
	private CheckBox firewallConfigBox = new CheckBox("options.update.showfirewallconfig");
	private CheckBox upToDateMsgBox  = new CheckBox("options.update.showuptodatemsg");

	private TextLabel proxyLabel = new TextLabel("options.update.proxy");
	private RadioButton proxyAutoRadio = new RadioButton("options.update.proxyauto");
	private RadioButton proxyNoneRadio = new RadioButton("options.update.proxykein");
	private RadioButton proxyManualRadio = new RadioButton("options.update.proxyman");
	/**
	 * Keeps the three proxy modes exclusive; the choice is stored as the string auto, no_proxy or
	 * man under updaterproxymode.
	 */
	private ButtonGroup proxyGroup = new ButtonGroup();
	/**
	 * Server and port are editable only in manual proxy mode, and every edit is stored under
	 * updaterproxyserver or updaterproxyport.
	 */
	private InputField proxyServerField = new InputField();
	private InputField proxyPortField = new InputField();

	private BasePanel buttonsPanel = new BasePanel();
	
	private TitledPanel autosaverPanel = new TitledPanel("_AutosaverInfo");
	private BasePanel autosaverRowPanel = new BasePanel();

	private TitledPanel printPanel = new TitledPanel("_OptionPrint");
	private BasePanel printRowPanel = new BasePanel();

	private CheckBox savePdfCheckBox = new CheckBox("_saveStePDF");


	private TextLabel zoomLabel = new TextLabel("_DialogZoom");
	/**
	 * Zoom choice whose model loadValues rebuilds on each load.
	 */
	private ComboBox zoomCombo = new ComboBox();

	private TextLabel workDirCurrentLabel = new TextLabel("_PfadAktuell");
	private TextLabel workDirCurrentField = new TextLabel();
	private TextLabel workDirDefaultLabel = new TextLabel("_PfadDefault");
	/**
	 * Working directory, stored under _SaveDir by its document listener.
	 */
	private InputField workDirField = new InputField();
	private ActionButton changeDirButton = new ActionButton("_aendern");

	private CheckBox showWhatsNewBox = new CheckBox("_ShowStartNeuerungsDialog");

	/**
	 * External viewer command, stored as typed under pdf.viewer.cmd.
	 */
	private InputField pdfCommandField = new InputField();
	private ActionButton pdfCommandSearchButton = new ActionButton("_suchen");
	private CheckBox useExternalReaderBox = new CheckBox("_BenutzeExternerPDFReader");

	private TextLabel autosaverLabel = new TextLabel("_AutosaverText");
	/**
	 * Autosave interval in minutes, with 0 shown as never, as listed in loadValues.
	 */
	private ComboBox autosaverIntervalCombo = new ComboBox();
	
	private RadioButton adobeReaderRadio = new RadioButton("Adobe Reader");
	private RadioButton previewRadio = new RadioButton("Preview");
	/**
	 * Custom reader option with an empty label; the field beside it carries the command.
	 */
	private RadioButton customReaderRadio = new RadioButton("");
	private ButtonGroup readerGroup = new ButtonGroup();
	private InputField customReaderField = new InputField();
	private ActionButton customReaderSearchButton = new ActionButton("_suchen");
	/**
	 * Restores user and layout defaults and reloads every control.
	 */
	private ActionButton resetDefaultsButton = new ActionButton("_AufDefaultSetzen");

	private TitledPanel courseListPanel = new TitledPanel("options.kursliste.panelTitle");
	private BasePanel courseListRowPanel = new BasePanel();
	/**
	 * Online or offline course list, stored as the string true or false under
	 * valor.eWertschriften.enabled.
	 */
	private RadioButton onlineCoursesRadio = new RadioButton("options.kursliste.onlineLabel");
	private RadioButton offlineCoursesRadio = new RadioButton("options.kursliste.offlineLabel");
	private ButtonGroup courseListGroup = new ButtonGroup();
	
    
    /**
     * Builds the whole dialog as a modal child of a frame.
     */
    public OptionsDialog(Frame owner)
    {
        super(owner, "_Optionen", true);
        buildUi();
    }

    /**
     * Same as the frame variant, for opening from another dialog.
     */
    public OptionsDialog(Dialog owner)
    {
        super(owner, "_Optionen", true);
        buildUi();
    }
    
    
    /**
     * The order matters: listeners are attached before loadValues, so the values it loads pass
     * through them into the preferences, and beginEdit is called only after that. The layout must
     * exist before setColumnWidths and the first pack.
     */
    private void buildUi()
    {
    	
        // Captured for listeners that need the dialog as parent.
        dialogRoot = this;
        
        setResizable(false);

        setButtons(OK | CANCEL | APPLY | HELP);
        
        registerListeners();
        
        configureLayout();

        setColumnWidths();
        
        // The first pack gives the scroll pane a real size, which the next step reads.
        pack();

        // Example: a scroll pane packed to 600 by 400 gets a preferred size of 600 by 420, and the
        // second pack grows the dialog to match.
        Dimension scrollDimension = scrollPane.getSize();
        
        //Kapitel-Panel vergrössern um Scroll zu verhindern ...
        scrollPane.setPreferredSize(new Dimension((int)scrollDimension.getWidth(), (int)scrollDimension.getHeight() + 20));

                
        pack();
        
        // On Mac the tab pane's preferred size becomes the dialog size minus the button panel
        // height; for example, a 700 by 520 dialog with a 40-pixel button panel gives 700 by 480.
        if (JfwApplication.isMac()) {
            
        	Dimension contentSize = getSize(); 
            Dimension buttonPanelSize = getButtonPanel().getSize();
            int height = contentSize.height - buttonPanelSize.height;

            contentSize.height = height;        
            tabbedPane.setPreferredSize(contentSize);
            
        }
        
        // Fills every control; because the listeners are already attached, each loaded value is
        // also written back to the preferences.
        loadValues();
        
        //Damit Änderungen in den Dropdown-Listen 'mitkriegen'
    	UserPreferences.getInstance().beginEdit();
    	// Called twice. onApply calls commitEdit the same number of times, and onCancel calls
    	// cancelEdit the same number of times.
    	UserPreferences.getInstance().beginEdit();
        
    }
    
    
    /**
     * Builds one titled section per topic, stacks them top to bottom in sectionsPanel, puts that
     * in a scroll pane tab and adds the colors tab. Each row uses the label, field and button
     * templates, so a REMAINDER cell closes every row.
     */
    private void configureLayout()
    {

        labelConstraints = new GridBagConstraints();
        labelConstraints.fill = GridBagConstraints.HORIZONTAL;
        labelConstraints.anchor = GridBagConstraints.WEST;
        labelConstraints.insets = new Insets(2, 0, 0, 2);
        // Only labels take spare width, so in a label-then-button row the button keeps its own
        // size on the right.
        labelConstraints.weightx = 1.0;

        fieldConstraints = new GridBagConstraints();
        fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        fieldConstraints.anchor = GridBagConstraints.WEST;
        fieldConstraints.insets = new Insets(2, 0, 0, 2);

        buttonConstraints = new GridBagConstraints();
        buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonConstraints.anchor = GridBagConstraints.WEST;
        buttonConstraints.insets = new Insets(2, 0, 0, 2);
        // REMAINDER makes the component the last one in its row.
        buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;


		//Schriftarten-Panel		
		zoomRowPanel.setLayout(new GridBagLayout());
		zoomRowPanel.setOpaque(false);
      	zoomRowPanel.add(zoomLabel, labelConstraints);
      	zoomRowPanel.add(zoomCombo, buttonConstraints);
      	

      	fontPanel.setLayout(new BorderLayout());
      	fontPanel.setOpaque(false);
		fontPanel.add(zoomRowPanel, BorderLayout.WEST);

		
		//Arbeitsverzeichnis-Panel		
		workDirFieldsPanel.setLayout(new GridBagLayout());
      	workDirFieldsPanel.setOpaque(false);
		workDirFieldsPanel.add(workDirCurrentLabel, labelConstraints);
		// Empty labels with REMAINDER end the rows, so each caption and the current path sit alone
		// on their own rows, and the path field shares the last row with the change button.
		workDirFieldsPanel.add(new TextLabel(), buttonConstraints);
		workDirCurrentField.setOpaque(false);
		workDirFieldsPanel.add(workDirCurrentField, labelConstraints);
		workDirFieldsPanel.add(new TextLabel(), buttonConstraints);
		workDirFieldsPanel.add(workDirDefaultLabel, labelConstraints);
		workDirFieldsPanel.add(new TextLabel(), buttonConstraints);
		workDirFieldsPanel.add(workDirField, labelConstraints);
		workDirFieldsPanel.add(changeDirButton, buttonConstraints);		

		whatsNewRowPanel.setLayout(new GridBagLayout());
		whatsNewRowPanel.setOpaque(false);

		showWhatsNewBox.setOpaque(false);
		whatsNewRowPanel.add(showWhatsNewBox, buttonConstraints);
		
		whatsNewPanel.setLayout(new BorderLayout());
		whatsNewPanel.setOpaque(false);
		whatsNewPanel.add(whatsNewRowPanel, BorderLayout.WEST);

		
		workDirPanel.setLayout(new BorderLayout());
		workDirPanel.setOpaque(false);
		workDirPanel.add(workDirFieldsPanel);
		

		//PDF-Command-Panel		
		pdfCommandRowPanel.setLayout(new GridBagLayout());
		pdfCommandRowPanel.setOpaque(false);
		pdfCommandRowPanel.add(pdfCommandField, labelConstraints);
		pdfCommandRowPanel.add(pdfCommandSearchButton, buttonConstraints);
		useExternalReaderBox.setOpaque(false);
		pdfCommandRowPanel.add(useExternalReaderBox, buttonConstraints);
		
		pdfCommandPanel.setLayout(new BorderLayout());
		pdfCommandPanel.setOpaque(false);
		pdfCommandPanel.add(pdfCommandRowPanel, BorderLayout.WEST);
		
		pdfReaderChoicePanel.setLayout(new GridBagLayout());
		pdfReaderChoicePanel.setOpaque(false);
		
		
		// Transparent radios let the section background show through; the group makes the three
		// reader choices exclusive.
		adobeReaderRadio.setOpaque(false);
		previewRadio.setOpaque(false);
		customReaderRadio.setOpaque(false);
		readerGroup.add(adobeReaderRadio);
		readerGroup.add(previewRadio);
		readerGroup.add(customReaderRadio);
		
		pdfReaderChoicePanel.add(adobeReaderRadio, fieldConstraints);
		
		pdfReaderChoicePanel.add(previewRadio, fieldConstraints);

		// The custom radio, its command field and its search button form one row, closed by the
		// button.
		pdfReaderChoicePanel.add(customReaderRadio, fieldConstraints);
		pdfReaderChoicePanel.add(customReaderField, labelConstraints);
		pdfReaderChoicePanel.add(customReaderSearchButton, buttonConstraints);
			
		// Both branches use the WEST slot, and BorderLayout lays out only the last component added
		// to a region. So Mac shows the reader choice row there, and every other platform shows
		// the command row.
		if (JfwApplication.isMac())
		{
			pdfCommandPanel.add(pdfReaderChoicePanel, BorderLayout.WEST);
		} 
		else 
		{
			pdfCommandPanel.add(pdfCommandRowPanel, BorderLayout.WEST);
		}
		
		
		// Right-aligned row holding only the reset button, placed last in the stack of sections.
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonsPanel.setOpaque(false);
		buttonsPanel.add(resetDefaultsButton);
		

		autosaverRowPanel.setLayout(new GridBagLayout());
		autosaverRowPanel.setOpaque(false);
		autosaverRowPanel.add(autosaverLabel, labelConstraints);
		autosaverRowPanel.add(autosaverIntervalCombo, buttonConstraints);
		
		autosaverPanel.setLayout(new BorderLayout());
		autosaverPanel.setCollapsible(false);
		autosaverPanel.setOpaque(false);
		autosaverPanel.add(autosaverRowPanel, BorderLayout.WEST);
		
		
		printRowPanel.setLayout(new GridBagLayout());
		printRowPanel.setOpaque(false);
		printRowPanel.add(savePdfCheckBox, buttonConstraints);
		savePdfCheckBox.setOpaque(false);
		
		printPanel.setLayout(new BorderLayout());
		printPanel.setOpaque(false);
		printPanel.add(printRowPanel, BorderLayout.WEST);
		
		
		//Panel für Kursliste mit den Optionen online/offline
		courseListRowPanel.setLayout(new GridBagLayout());
		courseListRowPanel.setOpaque(false);
		// The online and offline choices share one row and one button group.
		courseListRowPanel.add(onlineCoursesRadio, fieldConstraints);

		courseListRowPanel.add(offlineCoursesRadio, buttonConstraints);
		offlineCoursesRadio.setOpaque(false);
		onlineCoursesRadio.setOpaque(false);
		courseListGroup.add(onlineCoursesRadio);
		courseListGroup.add(offlineCoursesRadio);
		
		courseListPanel.setLayout(new BorderLayout());
		courseListPanel.setOpaque(false);
		courseListPanel.add(courseListRowPanel, BorderLayout.WEST);
		
		
		
		
		// Copy of the button template with a 15-pixel left inset, so the three sub-options appear
		// indented under the auto-update box.
		GridBagConstraints indentedButtonConstraints = (GridBagConstraints)buttonConstraints.clone();
		indentedButtonConstraints.insets = new Insets(2, 15, 0, 2);

		
		updateOptionsPanel.setLayout(new GridBagLayout());
		updateOptionsPanel.setOpaque(false);
		
		
		updateOptionsPanel.add(autoUpdateCheckBox, buttonConstraints);
		updateOptionsPanel.add(checkOnStartupBox, indentedButtonConstraints);
		updateOptionsPanel.add(upToDateMsgBox, indentedButtonConstraints);
		updateOptionsPanel.add(firewallConfigBox, indentedButtonConstraints);
		
		autoUpdateCheckBox.setOpaque(false);
		checkOnStartupBox.setOpaque(false);
		upToDateMsgBox.setOpaque(false);
		firewallConfigBox.setOpaque(false);
		
		
		proxyAutoRadio.setOpaque(false);
		proxyNoneRadio.setOpaque(false);
		proxyManualRadio.setOpaque(false);

		proxyGroup.add(proxyAutoRadio);
		proxyGroup.add(proxyNoneRadio);
		proxyGroup.add(proxyManualRadio);
		
		// The caption, the three mode radios, the server field and the port field form one row,
		// closed by the port field.
		updateOptionsPanel.add(proxyLabel, labelConstraints);		

		updateOptionsPanel.add(proxyAutoRadio, fieldConstraints);		
		updateOptionsPanel.add(proxyNoneRadio, fieldConstraints);		
		updateOptionsPanel.add(proxyManualRadio, fieldConstraints);		
		updateOptionsPanel.add(proxyServerField, fieldConstraints);		
		updateOptionsPanel.add(proxyPortField, buttonConstraints);		
		
		
		updatePanel.setLayout(new BorderLayout());
		updatePanel.setOpaque(false);
		updatePanel.add(updateOptionsPanel, BorderLayout.WEST);
		
		buttonConstraints.fill = GridBagConstraints.BOTH;

		//Gesamtpanel
		sectionsPanel.setLayout(new GridBagLayout());
		sectionsPanel.setOpaque(false);
		
		// Resets the button template for the section stack, so each section gets a full row and
		// takes spare width.
		buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
		buttonConstraints.anchor = GridBagConstraints.WEST;
		buttonConstraints.insets = new Insets(2, 0, 0, 2);
		buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
		buttonConstraints.weightx = 1.0;
		
		// The order of these adds is the top-to-bottom order in the tab.
		sectionsPanel.add(fontPanel, buttonConstraints);
		sectionsPanel.add(workDirPanel, buttonConstraints);
		sectionsPanel.add(pdfCommandPanel, buttonConstraints);
		sectionsPanel.add(autosaverPanel, buttonConstraints);
		sectionsPanel.add(printPanel, buttonConstraints);
		sectionsPanel.add(whatsNewPanel, buttonConstraints);
		sectionsPanel.add(courseListPanel, buttonConstraints);
		sectionsPanel.add(updatePanel, buttonConstraints);
		sectionsPanel.add(buttonsPanel, buttonConstraints);
		
		
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setOpaque(false);
		// NORTH keeps the sections at their natural height at the top instead of stretching them.
		contentPanel.add(sectionsPanel, BorderLayout.NORTH);

		
        tabbedPane.setOpaque(false);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		tabbedPane.addTab("_OptionenWeitere", contentPanel);

		// Scroll pane and viewport are transparent and borderless so the tab background shows;
		// buildUi later makes it taller so no scrollbar appears.
		scrollPane = new AppScrollPane();
		scrollPane.setOpaque(false);
		scrollPane.setBorder(null);
		scrollPane.setViewportView(contentPanel);
		scrollPane.getViewport().setOpaque(false);
		

		tabbedPane.addTab("_OptionenWeitere", scrollPane);
        
        // Context setting type 1 selects the alternative color panel; a null settings object or
        // any other type selects the default one.
        ContextSettings appContextSettings = AppContext.getInstance().getSettings();
        boolean useAlternativeColors = appContextSettings != null && 1 == appContextSettings.getType();
        
        if( useAlternativeColors ) {
            colorPanel = new AlternativeColorPanel();
        } else {
            colorPanel = new DefaultColorPanel();
        }
        
        // Colors tab; onHelp maps tab index 1 to the color help.
        tabbedPane.addTab("_OptionenFarben", colorPanel);
        
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

    }


    /**
     * Widths are in character columns and are set before the first pack, so pack sizes the fields
     * from them.
     */
    private void setColumnWidths()
    {
    	FieldUtils.setColumns(workDirField, 63);
    	FieldUtils.setColumns(pdfCommandField, 63);
    	FieldUtils.setColumns(customReaderField, 83);
    	
    	
    	FieldUtils.setColumns(proxyServerField, 40);
    	FieldUtils.setColumns(proxyPortField, 5);
    }

    
    /**
     * Through these listeners every control writes to UserPreferences as it changes, not when OK
     * is pressed. Listeners that set other controls, such as auto update and the reader radios,
     * also trigger those controls' own listeners.
     */
    private void registerListeners()
    {
    	/*
    	 * Listener für externen PDF-Reader
    	 */
    	useExternalReaderBox.addItemListener(new ItemListener()
		{
        	public void itemStateChanged(ItemEvent e)
        	{
        		// SELECTED stores true and any other change stores false; the news-dialog and
        		// PDF-copy boxes follow the same pattern.
        		if (e.getStateChange() == ItemEvent.SELECTED) 
        		{
           			UserPreferences.getInstance().put("pdf.viewer.useexternal", new Boolean(true));
       		
        		} else {
        			UserPreferences.getInstance().put("pdf.viewer.useexternal", new Boolean(false));
        		}       		
        	}
		});
    	
    	
    	/*
    	 * Listeners für Arbeitsverzeichnis
    	 */
		changeDirButton.addActionListener(new ActionListener()
		{
        	public void actionPerformed(ActionEvent e)
        	{
        		// The chooser starts in the stored save directory and allows only directories;
        		// cancelling leaves the field unchanged.
        		FileChooser fc = new FileChooser(UserPreferences.getInstance().getString("_SaveDir"));
        		fc.setFileSelectionMode(FileChooser.DIRECTORIES_ONLY);
        		fc.setAcceptAllFileFilterUsed(false);

        		if (fc.showOpenDialog(dialogRoot) == FileChooser.APPROVE_OPTION) 
        		{
        			String newDir = fc.getSelectedFile().getPath();
        			// The field is disabled, so this is the only way to change it; its document
        			// listener stores the path under _SaveDir.
        			workDirField.setText(newDir);
        		} 

        	}

		});

        
    	/*
    	 * Listeners für Zoombox (Schriftgrösse)
    	 */
		zoomCombo.addActionListener(new ActionListener()
		{
        	public void actionPerformed(ActionEvent e)
        	{
        		// The stored factor is read before it is overwritten, so the comparison below sees
        		// the old value.
        		double previousZoom = UserPreferences.getInstance().getDouble("factor.zoom.dialog").doubleValue();
    			
        		ComboItem comboItem = (ComboItem)zoomCombo.getSelectedItem();
        		// Item values are percents (90, 100, 120 or 140); ZoomConversion turns the chosen
        		// one into the stored factor.
        		UserPreferences.getInstance().put("factor.zoom.dialog", new Double(ZoomConversion.toFactor(comboItem.getValue())));
        		
        		// Any real change of the factor marks a restart as needed; choosing the current
        		// size again does not.
        		if  (ZoomConversion.toFactor(comboItem.getValue()) != previousZoom)
        		{
        			System.out.println(previousZoom);
        			restartPending = true;
        		}

            }
		});
		
		
		/*
    	 * Listener für Neuerungsdialog beim Start
    	 */
		showWhatsNewBox.addItemListener(new ItemListener()
		{
    	    public void itemStateChanged(ItemEvent e)
    	    {
    	    	if (e.getStateChange() == ItemEvent.SELECTED) 
        		{
           			UserPreferences.getInstance().put(Settings.SHOW_NEWS_DIALOG, new Boolean(true));
       		
        		} else {
        			UserPreferences.getInstance().put(Settings.SHOW_NEWS_DIALOG, new Boolean(false));
        		}       		
    	    }
		});
    	

		/*
    	 * Listeners für Autoupdate
    	 */
		autoUpdateCheckBox.addItemListener(new ItemListener()
		{
           	public void itemStateChanged(ItemEvent e)
            {
     	    	if (e.getStateChange() == ItemEvent.SELECTED) 
        		{
           			// Turning auto update on disables the three sub-options, sets their three
           			// never-show keys to 0 and unchecks them.
           			UserPreferences.getInstance().put("update.auto.enabled", Boolean.valueOf(true));
           			setUpdateControlsEnabled(false);
        			
           			//Zurücksetzen, damit die Dialoge nach 'ner Deaktivierung wieder kommen
           			UserPreferences.getInstance().put("update.firewallconfig.nevershowagainanswer", new Integer(0));
           			UserPreferences.getInstance().put("update.checkonstartup.nevershowagainanswer", Integer.valueOf(0));
           			UserPreferences.getInstance().put("update.uptodate.nevershowagainanswer", Integer.valueOf(0));
              			
           			//und checkboxen nicht mehr geklickt
           			checkOnStartupBox.setSelected(false);
		   			upToDateMsgBox.setSelected(false);
		   			firewallConfigBox.setSelected(false);
              			
        		} else {
        			UserPreferences.getInstance().put("update.auto.enabled", Boolean.valueOf(false));
        		   			
        		    // Turning it off checks the firewall box, whose listener removes its key, and
        		    // unchecks the other two, whose listeners write 0. The lines after this then
        		    // overwrite those two keys with 1 and remove the firewall key again.
        		    firewallConfigBox.setSelected(true);
        		    checkOnStartupBox.setSelected(false);
                	upToDateMsgBox.setSelected(false);
    		    
        		    //und die Settings dafür setzen
        		    UserPreferences.getInstance().put("update.checkonstartup.nevershowagainanswer", Integer.valueOf(1));
        		   	UserPreferences.getInstance().put("update.uptodate.nevershowagainanswer", Integer.valueOf(1));
        		    UserPreferences.getInstance().remove("update.firewallconfig.nevershowagainanswer");
        		    
        		    // The sub-options are enabled again only after their values are settled.
        		    setUpdateControlsEnabled(true);
        		}
             }
            
         });
		
		checkOnStartupBox.addItemListener(new ItemListener()
		{
            public void itemStateChanged(ItemEvent e)
            {
     	    	// Checking a box removes its never-show key, and unchecking it writes 0;
     	    	// loadValues treats any value that is present as unchecked. The next two listeners
     	    	// do the same for their own keys.
     	    	if (e.getStateChange() == ItemEvent.SELECTED) 
        		{
           			UserPreferences.getInstance().remove("update.checkonstartup.nevershowagainanswer");
       			} else {
        			UserPreferences.getInstance().put("update.checkonstartup.nevershowagainanswer", new Integer(0));
        		}
             }
         });
		
		upToDateMsgBox.addItemListener(new ItemListener()
		{
           	public void itemStateChanged(ItemEvent e)
            {
     	    	if (e.getStateChange() == ItemEvent.SELECTED) 
        		{
           			UserPreferences.getInstance().remove("update.uptodate.nevershowagainanswer");
       		
        		} else {
        			UserPreferences.getInstance().put("update.uptodate.nevershowagainanswer", new Integer(0));
        		}
             }
         });
		
		firewallConfigBox.addItemListener(new ItemListener()
		{
           	public void itemStateChanged(ItemEvent e)
            {
     	    	if (e.getStateChange() == ItemEvent.SELECTED) 
        		{
           			UserPreferences.getInstance().remove("update.firewallconfig.nevershowagainanswer");
           			
        		} else {
        			UserPreferences.getInstance().put("update.firewallconfig.nevershowagainanswer", new Integer(0));
        		}
             }
         });

		
		/*
    	 * Listeners für Auswahl des PDF-Betrachtungsprogramms
    	 */
		pdfCommandSearchButton.addActionListener(new ActionListener()
		{
           	public void actionPerformed(ActionEvent e)
           	{   
           		// On Mac the chooser starts in /Applications and the plain path becomes the
           		// command.
           		FileChooser fc = new FileChooser("");
           		if (JfwApplication.isMac())
        		{
           			fc.setCurrentDirectory(new File("/Applications"));
       			}
           		
           		fc.setFileSelectionMode(FileChooser.FILES_ONLY);

        		if (fc.showOpenDialog(dialogRoot) == FileChooser.APPROVE_OPTION) 
        		{
        			String newCommandString = fc.getSelectedFile().getPath();
        			
        			if (JfwApplication.isMac())
        			{
        				pdfCommandField.setText(newCommandString);
        			} else {
        				// Elsewhere the path is quoted and followed by %1; for example,
        				// C:\Tools\viewer.exe becomes "C:\Tools\viewer.exe" %1. The field's
        				// listener stores it as pdf.viewer.cmd.
        				pdfCommandField.setText("\"" + newCommandString + "\" %1");
        			}
        		} 
             }
		});
		
		
		/*
		 * Listener für Reset aller User-Settings & Layout-Informationen
		 */
		resetDefaultsButton.addActionListener(new ActionListener()
		{
           	public void actionPerformed(ActionEvent e)
           	{   
           		// Shows any pending restart notice and clears the flag, then restores both default
           		// groups. loadValues then refreshes the controls, whose listeners write the
           		// reloaded values back.
           		showRestartNoticeIfNeeded();
           		UserPreferences.getInstance().resetToDefaults(Settings.USER_DEFAULTS);
           		UserPreferences.getInstance().resetToDefaults(Settings.LAYOUT_DEFAULTS);

        		loadValues();
             }
		});

        
        /*
    	 * DocumentLister am Arbeitsverzeichnisfeld
    	 */
		workDirField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent documentEvent)
            {
            	try{
            		// Every insert, removal or attribute change stores the whole text, from 0 to
            		// the document length, so _SaveDir mirrors the field.
            		UserPreferences.getInstance().putString("_SaveDir", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
          		} catch (BadLocationException ble) {
       			} 
            }

            public void insertUpdate(DocumentEvent documentEvent)
            {
            	try {
           			UserPreferences.getInstance().putString("_SaveDir", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
           		} catch (BadLocationException ble) {
	       		} 
           	}

            public void removeUpdate(DocumentEvent documentEvent)
            {
            	try {
            		UserPreferences.getInstance().putString("_SaveDir", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
           		} catch (BadLocationException ble) {
	       		} 
            }
        });

		
		/*
    	 * DocumentLister am Kommandofeld für externe PDF-Anzeige
    	 */
		pdfCommandField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent documentEvent)
            {
            	try{
            		// pdfCommandField and customReaderField both write pdf.viewer.cmd, so the
            		// field changed last decides the stored command.
            		UserPreferences.getInstance().putString("pdf.viewer.cmd", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
          		} catch (BadLocationException ble) {
       			}
            }
            
            public void insertUpdate(DocumentEvent documentEvent)
            {
            	try {
            		UserPreferences.getInstance().putString("pdf.viewer.cmd", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
           		} catch (BadLocationException ble) {
	       		}
            }

            public void removeUpdate(DocumentEvent documentEvent)
            {
            	try {
            		UserPreferences.getInstance().putString("pdf.viewer.cmd", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
           		} catch (BadLocationException ble) {
	       		} 
            }
        });
		
		
	    /*
    	 * Listener für Autosaver-Intervall
    	 */
		autosaverIntervalCombo.addActionListener(new ActionListener()
    	{
        	public void actionPerformed(ActionEvent e)
        	{
        		// The previous interval is read before the new one is stored. A different value
        		// raises restartPending: going from 5 to 10 minutes does, choosing 5 again does
        		// not.
        		Integer previousInterval = UserPreferences.getInstance().getInteger(Settings.AUTOSAVE_INTERVAL);
    			
        		ComboItem comboItem = (ComboItem)autosaverIntervalCombo.getSelectedItem();
        		// Item values are the minutes from the list in loadValues: 0, 1, 2, 5, 10, 20 or
        		// 30.
        		UserPreferences.getInstance().put(Settings.AUTOSAVE_INTERVAL, new Integer(comboItem.getValue()));
        		
        		if  (comboItem.getValue() != previousInterval.intValue())
        		{
        			restartPending = true;
        		}

            }
		});
		
		
		/*
		 * Kopie der PDF-Datei abspeichern
		 */
		savePdfCheckBox.addItemListener(new ItemListener()
		{

        	public void itemStateChanged(ItemEvent e)
        	{
        		if (e.getStateChange() == ItemEvent.SELECTED) 
        		{
           			UserPreferences.getInstance().put(Settings.SAVE_PDF_COPY, new Boolean(true));
       		
        		} else {
        			UserPreferences.getInstance().put(Settings.SAVE_PDF_COPY, new Boolean(false));
        		}       		
        	}

		});
		
		
		/*
		 * Listeners für Proxy am Autoupdate
		 */
		proxyAutoRadio.addItemListener(new ItemListener()
		{
          	public void itemStateChanged(ItemEvent e)
            {
     	    	// Only SELECTED events act and the deselect event of the old radio is ignored, so
     	    	// each switch stores exactly one mode.
     	    	if (e.getStateChange() == ItemEvent.SELECTED) 
        		{
           			// Auto and no-proxy modes lock the server and port fields; only manual mode
           			// unlocks them.
           			UserPreferences.getInstance().putString("updaterproxymode", "auto");
               		proxyServerField.setEnabled(false);
               		proxyPortField.setEnabled(false);
       		
        		} 
             }
        });
		
		
		proxyNoneRadio.addItemListener(new ItemListener()
		{
          	public void itemStateChanged(ItemEvent e)
            {
     	    	if (e.getStateChange() == ItemEvent.SELECTED) 
        		{
               		proxyServerField.setEnabled(false);
               		proxyPortField.setEnabled(false);
               		UserPreferences.getInstance().putString("updaterproxymode", "no_proxy");
       		
        		} 
             }
        });
		
		
		proxyManualRadio.addItemListener(new ItemListener()
		{
          	public void itemStateChanged(ItemEvent e)
            {
     	    	if (e.getStateChange() == ItemEvent.SELECTED) 
        		{
           			UserPreferences.getInstance().putString("updaterproxymode", "man");
               		proxyServerField.setEnabled(true);
               		proxyPortField.setEnabled(true);
       		
        		} 
             }
        });

        
        /*
    	 * DocumentLister am Proxyfeld
		 */
		proxyServerField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent documentEvent)
            {

            	try{
            		UserPreferences.getInstance().putString("updaterproxyserver", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
          		} catch (BadLocationException ble) {
       			}    
            }
            
            public void insertUpdate(DocumentEvent documentEvent)
            {

            	try{
            		UserPreferences.getInstance().putString("updaterproxyserver", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
          		} catch (BadLocationException ble) {
       			}    
            }

            public void removeUpdate(DocumentEvent documentEvent)
            {
            	try {
            		UserPreferences.getInstance().putString("updaterproxyserver", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
           		} catch (BadLocationException ble) {
	       		} 
            }
        });
		
		
		/*
    	 * DocumentLister am Proxyportfeld
		 */
		proxyPortField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent documentEvent)
            {

       	    	try{
            		UserPreferences.getInstance().putString("updaterproxyport", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
          		} catch (BadLocationException ble) {
       			}        	
            }
            
            public void insertUpdate(DocumentEvent documentEvent)
            {

            	try{
            		UserPreferences.getInstance().putString("updaterproxyport", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
          		} catch (BadLocationException ble) {
       			}        	
            }

            public void removeUpdate(DocumentEvent documentEvent)
            {
            	try {
            		UserPreferences.getInstance().putString("updaterproxyport", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
           		} catch (BadLocationException ble) {
	       		} 
            }
        });
		
		
		/*
		 * Listeners für PDF-Reader-Auswahl (OS X only)
		 */
		 adobeReaderRadio.addItemListener(new ItemListener()
		 {
			 public void itemStateChanged(ItemEvent e)
	         {
	     	    if (e.getStateChange() == ItemEvent.SELECTED) 
	        	{
	     	    		// Choosing a preset reader locks the field and fills it with that reader's
	     	    		// command from a fresh PdfReaderConfig. The field's listener then stores
	     	    		// the command as pdf.viewer.cmd, even though the field is disabled.
	     	    		customReaderField.setEnabled(false);
	     	    		PdfReaderConfig readerConfig = new PdfReaderConfig();
	     	    		readerConfig.useAdobeReader();
	     	    		customReaderField.setText(readerConfig.getCommand());
	     	    		
	       		
	        	} 
	         }
	    });
		 
		 
		 previewRadio.addItemListener(new ItemListener()
		 {
			 public void itemStateChanged(ItemEvent e)
		     {
		     	if (e.getStateChange() == ItemEvent.SELECTED) 
		        {
		     		customReaderField.setEnabled(false);
	     	    	PdfReaderConfig readerConfig = new PdfReaderConfig();
	     	    	readerConfig.usePreview();
	     	    	customReaderField.setText(readerConfig.getCommand());
		        } 
	      }
		 });

        
        /*
    	 * Listener für frei wählbaren PDF-Reader
    	 */
		customReaderRadio.addItemListener(new ItemListener()
        {
         	public void itemStateChanged(ItemEvent e)
         	{
         		if (e.getStateChange() == ItemEvent.SELECTED) 
         		{
         			// The custom choice unlocks the field and clears it, which also stores an
         			// empty command until one is typed or picked.
         			customReaderField.setEnabled(true);
         			customReaderField.setText("");
         		}        		
         	}
		});
		
		customReaderField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent documentEvent)
            {
            	try{
            		UserPreferences.getInstance().putString("pdf.viewer.cmd", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
          		} catch (BadLocationException ble) {
       			}
            }
            
            public void insertUpdate(DocumentEvent documentEvent)
            {
            	try {
            		UserPreferences.getInstance().putString("pdf.viewer.cmd", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
           		} catch (BadLocationException ble) {
	       		}
            }

            public void removeUpdate(DocumentEvent documentEvent)
            {
            	try {
            		UserPreferences.getInstance().putString("pdf.viewer.cmd", documentEvent.getDocument().getText(0, documentEvent.getDocument().getLength()));
           		} catch (BadLocationException ble) {
	       		} 
            }
        });
		
     
        /*
    	 * Listeners für Auswahl des PDF-Betrachtungsprogramms
    	 */
		customReaderSearchButton.addActionListener(new ActionListener()
		{
           	public void actionPerformed(ActionEvent e)
           	{   
           		FileChooser fc = new FileChooser("");
           		// Always starts in /Applications, since this row is placed only in the Mac layout.
           		fc.setCurrentDirectory(new File("/Applications"));
           		fc.setFileSelectionMode(FileChooser.FILES_ONLY);

        		if (fc.showOpenDialog(dialogRoot) == FileChooser.APPROVE_OPTION) 
        		{
        			String newCommandString = fc.getSelectedFile().getPath();
        			customReaderField.setText(newCommandString);
        			
        		} 
             }
		});
		
		
		/*
		 * Listerner am Radio-Button für online-Kurse
		 */
		onlineCoursesRadio.addItemListener(new ItemListener()
		{
	           public void itemStateChanged(ItemEvent e)
	           {
	     	    	if (e.getStateChange() == ItemEvent.SELECTED) 
	        		{
	           			// Stores the string true or false, not a Boolean; loadValues treats
	           			// anything but true as offline.
	           			UserPreferences.getInstance().putString("valor.eWertschriften.enabled", "true");
	        		}
	            }
	     });
		
		
		/*
		 * ... und derjenige für offline-Kurse
		 */
		offlineCoursesRadio.addItemListener(new ItemListener()
		{
	           public void itemStateChanged(ItemEvent e)
	           {
	     	    	if (e.getStateChange() == ItemEvent.SELECTED) 
	        		{
	           			UserPreferences.getInstance().putString("valor.eWertschriften.enabled", "false");
	        		}
	            }
	     });
		

		
	}


	//Methode um Werte ins GUI zu übernehmen - nützlich etwa nach einem
	//"Auf-Default-Zurücksetzen"
	private void loadValues()
    {
		// Colors first, then each control in turn. Every setText, setSelected or select call here
		// fires the listeners above, so loading also writes the values back.
		colorPanel.loadValues();

		// Disabled so that only the change button can alter the working directory.
		workDirField.setEnabled(false);
		workDirField.setText(UserPreferences.getInstance().getString("_SaveDir"));

		
		//Verzeichnis aus aktueller PDF herausfummeln
		File documentFile = null;
    	// The current path shown is the parent directory of the open document; for example,
    	// /data/tax/return.file gives /data/tax. With no document, or a document without a file,
    	// the working directory text is shown.
    	if ( Start.getInstance().getCurrentDocument() != null ) {
    		documentFile = Start.getInstance().getCurrentDocument().getFile();
    	}
		String dirName = null;
		if ( documentFile != null ) {
			dirName = documentFile.getAbsolutePath();
			if ( dirName != null ) {
				dirName = new File( dirName ).getParentFile().getPath();
			}
		}
		//Falls kein Dokument aufgemacht -> WorkingDir setzen
    	if ( dirName == null ) {
    		dirName = workDirField.getText();
    	}
    	
		workDirCurrentField.setText( dirName );

		
		// Zoom-Combobox einrichten
		ComboItemModel zoomModel = new ComboItemModel();
		// Items carry percent values with localized labels; a new model replaces the old one on
		// every load, for example after a reset.
		zoomModel.add(new ComboItem(90, Messages.getInstance().getText("_klein")));
		zoomModel.add(new ComboItem(100, Messages.getInstance().getText("_normal")));
		zoomModel.add(new ComboItem(120, Messages.getInstance().getText("_gross")));
		zoomModel.add(new ComboItem(140, Messages.getInstance().getText("_sehrgross")));

		zoomCombo.setModel(zoomModel);
		
		//Zoom-Value aus den Zoom-Settings finden
		double zoom = UserPreferences.getInstance().getDouble("factor.zoom.dialog").doubleValue();
		
		// Converts the stored factor back to a percent and selects the matching item.
		zoomModel.selectValue(ZoomConversion.toPercent(zoom));
		zoomCombo.repaint();

		
		// Autosaver-Combobox einrichten
		ComboItemModel autosaverModel = new ComboItemModel();
		autosaverModel.add(new ComboItem(0, Messages.getInstance().getText("_nie")));
		autosaverModel.add(new ComboItem(1, "1 " + Messages.getInstance().getText("_min")));
		autosaverModel.add(new ComboItem(2, "2 " + Messages.getInstance().getText("_min")));
		autosaverModel.add(new ComboItem(5, "5 " + Messages.getInstance().getText("_min")));
		autosaverModel.add(new ComboItem(10, "10 " + Messages.getInstance().getText("_min")));
		autosaverModel.add(new ComboItem(20, "20 " + Messages.getInstance().getText("_min")));
		autosaverModel.add(new ComboItem(30, "30 " + Messages.getInstance().getText("_min")));


		autosaverIntervalCombo.setModel(autosaverModel);
		
		// Selects the stored interval among 0 (never) and 1 to 30 minutes.
		autosaverModel.selectValue(UserPreferences.getInstance().getInteger(Settings.AUTOSAVE_INTERVAL));
		autosaverIntervalCombo.repaint();

		
		showWhatsNewBox.setSelected(UserPreferences.getInstance().getBoolean(Settings.SHOW_NEWS_DIALOG));
		pdfCommandField.setText(UserPreferences.getInstance().getString("pdf.viewer.cmd"));
		useExternalReaderBox.setSelected(UserPreferences.getInstance().getBoolean("pdf.viewer.useexternal"));
		savePdfCheckBox.setSelected(UserPreferences.getInstance().getBoolean(Settings.SAVE_PDF_COPY));

		
		//Autoupdate-Zeugs
		autoUpdateCheckBox.setSelected(UserPreferences.getInstance().getBoolean("update.auto.enabled"));
		
		// The sub-options are enabled only while auto update is off.
		setUpdateControlsEnabled(!autoUpdateCheckBox.isSelected());
		
		// A box is checked only when its never-show key is missing; any stored number, 0 or 1,
		// leaves it unchecked.
		checkOnStartupBox.setSelected(UserPreferences.getInstance().getInteger("update.checkonstartup.nevershowagainanswer") == null);
		upToDateMsgBox.setSelected(UserPreferences.getInstance().getInteger("update.uptodate.nevershowagainanswer") == null);
		firewallConfigBox.setSelected(UserPreferences.getInstance().getInteger("update.firewallconfig.nevershowagainanswer") == null);

		//Radio-Button setzen
		if("man".equals(UserPreferences.getInstance().getString("updaterproxymode")))
		{
			proxyManualRadio.select(true);
		}
		else if("no_proxy".equals(UserPreferences.getInstance().getString("updaterproxymode")))
		{
			proxyNoneRadio.select(true);
		}
		else
		{		
			proxyAutoRadio.select(true);

		}
		
		proxyServerField.setText(UserPreferences.getInstance().getString("updaterproxyserver"));
		proxyPortField.setText(UserPreferences.getInstance().getString("updaterproxyport"));
		
		//Radiobutton für Kursliste setzen
		if ("true".equals(UserPreferences.getInstance().getString("valor.eWertschriften.enabled"))) 
		{
			onlineCoursesRadio.select(true);
		} else {
			offlineCoursesRadio.select(true);
		}
		
		
		// Detection runs only if this config has not detected readers yet. Installed readers
		// enable their radios, the default reader decides the selection, and the custom choice
		// covers every other case.
		PdfReaderConfig readerConfig = new PdfReaderConfig();
	
		if (!readerConfig.isDetected())
		{
			readerConfig.detect();
		}
		
		if (readerConfig.isAdobeReaderInstalled()==true)
		{
			adobeReaderRadio.setEnabled(true);
		} else {
			adobeReaderRadio.setEnabled(false); 
		}
		
		if (readerConfig.isPreviewInstalled()==true)
		{
			previewRadio.setEnabled(true);
		} else {
			previewRadio.setEnabled(false); 
		}
		
		if (readerConfig.isAdobeReaderDefault()==true)
		{
			adobeReaderRadio.setSelected(true);	
			customReaderField.setEnabled(false);
			
		} else if (readerConfig.isPreviewDefault()==true)
		{
			previewRadio.setSelected(true);	
			customReaderField.setEnabled(false);
			
		} else if (!(readerConfig.isAdobeReaderDefault()==true) && !(readerConfig.isPreviewDefault()==true))
		{
			customReaderRadio.setSelected(true);
			customReaderField.setEnabled(true);
		
		}
		
		// Runs last, so the command shown and stored as pdf.viewer.cmd comes from the reader
		// config and overrides the value the pdfCommandField line above loaded.
		customReaderField.setText(readerConfig.getCommand());

		
		
		
    }

	
	/**
	 * Matches the two beginEdit calls from buildUi with two cancelEdit calls and returns true.
	 */
	@Override
	public boolean onCancel() {
		
		UserPreferences.getInstance().cancelEdit();
    	UserPreferences.getInstance().cancelEdit();
        
    	
    	return true;
		
	}
    
    
    /**
     * Checks run before anything is committed: the custom reader command must pass isValidCommand,
     * and manual proxy mode needs a server and a port. Either failure returns false with nothing
     * committed.
     */
    public boolean onApply()
    {
   	
    	//Mindestens ein PDF-Programm sollte angegeben sein!
    	if (!PdfReaderConfig.isValidCommand(customReaderField.getText())) {
    	
    		return false;
    		
    	};
    	
    	if (!validateProxySettings())
		{
			return false;
		}

		// The notice comes before the commit, and the flag is cleared so it shows only once.
		showRestartNoticeIfNeeded();
    	
    	
    	//Settings wirklich übernehmen ...
    	UserPreferences.getInstance().commitEdit();
    	// Two commits match the two beginEdit calls; the committed autosave interval in minutes is
    	// then passed to a new OutputWriter.
    	UserPreferences.getInstance().commitEdit();
    	
    	//Anpassungen an den Autosaver-Setting-Abspeicherintervall übernehmen
		new OutputWriter(new FiscFileExporter()).setInterval(UserPreferences.getInstance().getInteger(Settings.AUTOSAVE_INTERVAL).intValue());

		//die Sache mit dem Arbeitsverzeichnis noch instand stellen
		try
    	{
    		// mkdirs creates the working directory and any missing parents; an existing directory
    		// or a failure is ignored, and apply still returns true.
    		File dirToCreate = new File(workDirField.getText());
    		dirToCreate.mkdirs();
    	}
    	catch (Exception e) {}

    	return true;
    }
    
    
	/**
	 * OK runs the same checks and commit as Apply.
	 */
	public boolean onOk()
	{
		return onApply();
	}
	
	
	public boolean onHelp() 
	{
		// Tab index 1 is the colors tab and gets the color help section; any other index gets the
		// further-options section. Both open inside the bundled Anleitung.pdf through Start.
		HelpSection section = null;
		
		switch( tabbedPane.getSelectedIndex() ) 
		{
		case 1:
			section = new HelpSection("hilfeFarbe");
			section.add( "hilfeFarbe");
			break;

		default:
			section = new HelpSection("hilfeWeitere");
			section.add( "hilfeWeitere");
			break;
		}       
		
		Start.getInstance().showInstructions( ResourceManager.getInstance().getResource("Anleitung.pdf"), section );
		
		return true;
	}

	
	private boolean validateProxySettings()
	{
		// Reads the stored values, which the listeners keep in step with the fields, rather than
		// the fields themselves.
		if(UserPreferences.getInstance().getString("updaterproxymode").equals("man"))
		{
			String proxyServer = UserPreferences.getInstance().getString("updaterproxyserver");
			String proxyPort = UserPreferences.getInstance().getString("updaterproxyport");
			
			//hmm, da kommts zum Paradoxon: Bis ich was eingebe heisse sie sowieso nicht null
			//sondern ""
			proxyServer = proxyServer.trim();
			proxyPort = proxyPort.trim();
			
			if(proxyServer.equals("") || proxyPort.equals("") || proxyServer == null || proxyPort == null)
			{
				// Shows the proxy hint and rejects the apply.
				MessageDialogs.showInfo(dialogRoot,"_Info", "_DlgOptionenProxyHinweisMsg");
				return false;
			}
		}
			
		return true;
	}
	
	/**
	 * Informiert den Benutzer je nach {@link #restartPending Status} über 
	 * das Erfordernis, die Applikation neu zu starten, damit die 
	 * Optionsänderung wirksam wird.
	 * <br>
	 * 
	 * @see #restartPending
	 */
	private void showRestartNoticeIfNeeded() {
		
		// Does nothing unless a change raised the flag; otherwise it shows the notice titled with
		// the formatted program name and resets the flag.
		if ( restartPending ) {
			
			MessageDialogs.showMessage( Messages.getInstance().getFormattedText("_ProgramName",new String[]{String.valueOf(2013)}), "_ApplikationsNeuStart");			
			restartPending = false;
		}
	}
    

    /**
     * Switches the three update sub-options together; callers pass the opposite of the auto-update
     * state.
     */
    private void setUpdateControlsEnabled(boolean enable)
	{
		firewallConfigBox.setEnabled(enable);
		upToDateMsgBox.setEnabled(enable);
		checkOnStartupBox.setEnabled(enable);
	}

	
	
}
