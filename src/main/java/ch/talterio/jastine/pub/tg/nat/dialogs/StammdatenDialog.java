/*
 * Shows a modal Swing dialog that edits the master data of a taxpayer and spouse, plus the
 * municipality at year end and a registration number, reading from and writing to a TaxFormData
 * built over the application's current tax document. The constructor's order matters: combo boxes
 * are created before layout adds them, fields are filled after layout creates the date fields, and
 * listeners are attached only after filling, so loading values fires no item events. Enabling or
 * clearing the spouse fields follows the selected civil status, both at start and on every civil
 * status change. Forward and OK validate, then save only when the content is dirty. Back and
 * Cancel let Workflow confirm and possibly save before leaving.
 */
package ch.talterio.jastine.pub.tg.nat.dialogs;

import ch.talterio.common.Municipalities;
import ch.talterio.common.YearLimits;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.pub.tg.nat.Workflow;
import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jastine.pub.tg.nat.form.TaxFormData;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.model.CodeListModel;
import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.CodeComboBox;
import ch.talterio.jfw.ui.DateField;
import ch.talterio.jfw.ui.FieldUtils;
import ch.talterio.jfw.ui.FieldVerifier;
import ch.talterio.jfw.ui.FocusPolicy;
import ch.talterio.jfw.ui.FormDialog;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.ui.LimitedDocument;
import ch.talterio.jfw.ui.RadioButton;
import ch.talterio.jfw.ui.RadioGroup;
import ch.talterio.jfw.ui.AppScrollPane;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.ui.TitledPanel;
import ch.talterio.jfw.ui.Validatable;
import ch.talterio.jfw.util.calendar.DateCalendar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog fuer die Stammdaten des Steuerpflichtigen.
 */
public class StammdatenDialog extends FormDialog implements ItemListener, DocumentListener, ActionListener {
  /**
   * Built once in the constructor. fillFields reads from it, saveData writes to it, and
   * requiresSpouseData on it decides whether the spouse section is enabled and required.
   */
  TaxFormData taxData = null;

  /**
   * Created on first use by getDateVerifier, so both birth date fields share this single instance.
   */
  private DateVerifier inputVerifier;

  // Layout
  private GridBagConstraints labelConstraints = new GridBagConstraints();
  /**
   * gridwidth REMAINDER ends the grid row after each field, while labelConstraints keeps its
   * default width of one cell. Each label/field pair therefore forms one row. Both objects are
   * reused for every add, because GridBagLayout stores its own copy of the constraints on each
   * add.
   */
  private GridBagConstraints fieldConstraints = new GridBagConstraints();

  private BasePanel contentPanel = new BasePanel();
  private BasePanel spacerPanel = new BasePanel();

  /**
   * A SectionPanel, so this titled section cannot be collapsed.
   */
  private BasePanel personPanel = new SectionPanel(Messages.getInstance().getFormattedText("_Steuerpflichtiger", new String[] { String.valueOf(2013) }));

  private InputField nameField = new NoDigitsInputField(new LimitedDocument(32), Messages.getInstance().getText("_Name"));
  private InputField firstNameField = new NoDigitsInputField(new LimitedDocument(32), Messages.getInstance().getText("_Vorname"));
  private InputField streetField = new InputField(new LimitedDocument(32));
  private InputField addressLineField = new InputField(new LimitedDocument(32));
  private InputField zipField = new InputField(new LimitedDocument(10));
  private InputField cityField = new InputField(new LimitedDocument(32));
  private DateField birthDateField;
  private CodeComboBox civilStatusBox;
  private CodeComboBox confessionBox;
  private InputField occupationField = new InputField(new LimitedDocument(30));
  private InputField employerField = new InputField(new LimitedDocument(30));
  private InputField workplaceField = new InputField(new LimitedDocument(30));
  private InputField businessPhoneField = new InputField(new LimitedDocument(20));
  private InputField privatePhoneField = new InputField(new LimitedDocument(20));
  private InputField emailField = new InputField(new LimitedDocument(60));
  /**
   * One group per person, so picking Ja or Nein in one group does not affect the other person's
   * choice. saveData stores Ja as 1, Nein as 2 and no selection as 0, and fillFields maps the same
   * codes back.
   */
  private RadioGroup yesNoGroup = new RadioGroup();
  private RadioButton yesRadio = new RadioButton("_Ja", yesNoGroup);
  private RadioButton noRadio = new RadioButton("_Nein", yesNoGroup);

  private BasePanel spousePanel = new SectionPanel(Messages.getInstance().getFormattedText("_SteuerpflichtigeEhefrau", new String[] { String.valueOf(2013) }));
  /**
   * This label text is the same one validateInput puts in its error message when the spouse name
   * is empty.
   */
  private InputField spouseNameField = new NoDigitsInputField(
      new LimitedDocument(32),
      Messages.getInstance().getText("_Name") + " " + Messages.getInstance().getText("_DerSteuerpflichtigenEhefrau")
  );
  private InputField spouseFirstNameField = new NoDigitsInputField(
      new LimitedDocument(32),
      Messages.getInstance().getText("_Vorname") + " " + Messages.getInstance().getText("_DerSteuerpflichtigenEhefrau")
  );
  private DateField spouseBirthDateField;
  private CodeComboBox spouseConfessionBox;
  private InputField spouseOccupationField = new InputField(new LimitedDocument(30));
  private InputField spouseEmployerField = new InputField(new LimitedDocument(30));
  private InputField spouseWorkplaceField = new InputField(new LimitedDocument(30));
  private InputField spouseBusinessPhoneField = new InputField(new LimitedDocument(20));
  private InputField spousePrivatePhoneField = new InputField(new LimitedDocument(20));
  private RadioGroup spouseYesNoGroup = new RadioGroup();
  private RadioButton spouseYesRadio = new RadioButton("_Ja", spouseYesNoGroup);
  private RadioButton spouseNoRadio = new RadioButton("_Nein", spouseYesNoGroup);

  private BasePanel bottomPanel = new SectionPanel(Messages.getInstance().getFormattedText("_SteuergemeindeEndeJahr", new String[] { String.valueOf(2013) }));
  /**
   * validateInput treats a selected code of -1 as no municipality chosen.
   */
  private CodeComboBox municipalityBox;
  /**
   * When empty, this field gets its own error message (showRegNrError) instead of the generic
   * empty-field one.
   */
  private RegisterNrField regNrField = new RegisterNrField();

  public StammdatenDialog(Frame parent) {
    super(parent, "_Stammdaten", true);

    initButtons();
    setResizable(false);


    // Must exist before fillFields and updateSpouseFields, which both read from it.
    taxData = new TaxFormData(AppContext.getInstance().getTaxDocument());


    // The combo boxes have to exist before layoutFields, because layoutFields adds them to the
    // panels.
    createComboBoxes();
    layoutFields();

    // Runs after layoutFields, because that method creates both date fields this fills.
    fillFields();
    setFieldLimits();
    // Applies the loaded civil status. If it requires no spouse data, the spouse values just
    // loaded are cleared again on screen; taxData keeps them until the next save.
    updateSpouseFields();
    pack();

    // Attached only now, so setSelectedCode during fillFields and updateSpouseFields triggers no
    // itemStateChanged call.
    registerListeners();

    setFocusTraversalPolicy(new FirstFieldFocusPolicy());

    // Set initial focus and select all in name field
    getFocusTraversalPolicy().getDefaultComponent(this).requestFocusInWindow();
    // With the whole name selected, typing replaces the stored name directly.
    nameField.selectAll();
  }

  /**
   * Shows only forward and back buttons. The default button (usually triggered by Enter) comes
   * from FormDialog.
   */
  protected void initButtons() {
    setButtons(FORWARD | BACK);
    getRootPane().setDefaultButton(getDefaultDialogButton());
  }

  /**
   * Layout aller Felder.
   */
  private void layoutFields() {
    // Both date fields get the same DateVerifier, so they share its year-range warnings.
    birthDateField = new DateInputField();
    birthDateField.setInputVerifier(getDateVerifier());
    spouseBirthDateField = new DateInputField();
    spouseBirthDateField.setInputVerifier(getDateVerifier());

    // Datumsanzeige auf 99 Jahre einschraenken.
    birthDateField.setStartYear(AppContext.getInstance().getTaxDocument().getTaxYear() - 99);
    // For tax year 2013, for example, the date picker starts at 1914.
    spouseBirthDateField.setStartYear(AppContext.getInstance().getTaxDocument().getTaxYear() - 99);

    personPanel.setLayout(new GridBagLayout());


    // Labels get the default single-cell gridwidth, so the next add continues on the same row.
    labelConstraints.fill = GridBagConstraints.HORIZONTAL;
    labelConstraints.anchor = GridBagConstraints.WEST;
    labelConstraints.insets = new Insets(2, 2, 2, 2);
    fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
    fieldConstraints.anchor = GridBagConstraints.WEST;
    fieldConstraints.insets = new Insets(2, 2, 2, 2);
    fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
    // Only field cells get horizontal weight, so extra width goes to the fields and the label
    // column keeps its preferred width.
    fieldConstraints.weightx = 1.0;

    personPanel.add(new TextLabel("_Name"), labelConstraints);
    personPanel.add(nameField, fieldConstraints);
    personPanel.add(new TextLabel("_Vorname"), labelConstraints);
    personPanel.add(firstNameField, fieldConstraints);
    personPanel.add(new TextLabel("_Strasse"), labelConstraints);
    personPanel.add(streetField, fieldConstraints);
    personPanel.add(new TextLabel("_Zusatz"), labelConstraints);
    personPanel.add(addressLineField, fieldConstraints);
    personPanel.add(new TextLabel("_PLZOrt"), labelConstraints);
    // PLZ und Ort auf derselben Zeile im GridBagLayout...
    // -------------------------------------------------------------------------------
    personPanel.add(zipField, labelConstraints);
    personPanel.add(cityField, fieldConstraints);
    // -------------------------------------------------------------------------------
    personPanel.add(new TextLabel("_Geburtsdatum"), labelConstraints);
    personPanel.add(birthDateField, fieldConstraints);

    fieldConstraints.weightx = 1.0;

    personPanel.add(new TextLabel("_Zivilstand"), labelConstraints);
    personPanel.add(civilStatusBox, fieldConstraints);
    personPanel.add(new TextLabel("_Konfession"), labelConstraints);
    personPanel.add(confessionBox, fieldConstraints);
    personPanel.add(new TextLabel("_Beruf"), labelConstraints);
    personPanel.add(occupationField, fieldConstraints);
    personPanel.add(new TextLabel("_Arbeitgeber"), labelConstraints);
    personPanel.add(employerField, fieldConstraints);
    personPanel.add(new TextLabel("_Arbeitsort"), labelConstraints);
    personPanel.add(workplaceField, fieldConstraints);
    personPanel.add(new TextLabel("_TelefonG"), labelConstraints);
    personPanel.add(businessPhoneField, fieldConstraints);
    personPanel.add(new TextLabel("_TelefonP"), labelConstraints);
    personPanel.add(privatePhoneField, fieldConstraints);
    personPanel.add(new TextLabel("_EMail"), labelConstraints);
    personPanel.add(emailField, fieldConstraints);
    personPanel.add(new TextLabel("_ErgaenzungsLeistung"), labelConstraints);
    // Same pattern as zip and city: Ja takes one cell and Nein ends the row.
    personPanel.add(yesRadio, labelConstraints);
    personPanel.add(noRadio, fieldConstraints);

    spousePanel.setLayout(new GridBagLayout());

    spousePanel.add(new TextLabel("_Name"), labelConstraints);
    spousePanel.add(spouseNameField, fieldConstraints);
    spousePanel.add(new TextLabel("_Vorname"), labelConstraints);
    spousePanel.add(spouseFirstNameField, fieldConstraints);
    spousePanel.add(new TextLabel("_Geburtsdatum"), labelConstraints);
    spousePanel.add(spouseBirthDateField, fieldConstraints);
    spousePanel.add(new TextLabel("_Konfession"), labelConstraints);
    spousePanel.add(spouseConfessionBox, fieldConstraints);
    spousePanel.add(new TextLabel("_Beruf"), labelConstraints);
    spousePanel.add(spouseOccupationField, fieldConstraints);
    spousePanel.add(new TextLabel("_Arbeitgeber"), labelConstraints);
    spousePanel.add(spouseEmployerField, fieldConstraints);
    spousePanel.add(new TextLabel("_Arbeitsort"), labelConstraints);
    spousePanel.add(spouseWorkplaceField, fieldConstraints);
    spousePanel.add(new TextLabel("_TelefonG"), labelConstraints);
    spousePanel.add(spouseBusinessPhoneField, fieldConstraints);
    spousePanel.add(new TextLabel("_TelefonP"), labelConstraints);
    spousePanel.add(spousePrivatePhoneField, fieldConstraints);
    spousePanel.add(new TextLabel("_ErgaenzungsLeistung"), labelConstraints);
    spousePanel.add(spouseYesRadio, labelConstraints);
    spousePanel.add(spouseNoRadio, fieldConstraints);

    bottomPanel.setLayout(new GridBagLayout());

    // Labels here use fieldConstraints too, so each label and each field fills a whole row and
    // they stack vertically.
    bottomPanel.add(new TextLabel("_EndeSteuerpflicht"), fieldConstraints);
    bottomPanel.add(municipalityBox, fieldConstraints);
    bottomPanel.add(new TextLabel("_RegNr"), fieldConstraints);
    bottomPanel.add(regNrField, fieldConstraints);

    // Two equal columns: the taxpayer on the left, and on the right the spouse section on top with
    // the municipality section pinned to the bottom.
    contentPanel.setLayout(new GridLayout(1, 2));
    contentPanel.add(personPanel);

    BasePanel rightPanel = new BasePanel();
    rightPanel.setLayout(new BorderLayout());
    rightPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
    rightPanel.add(spousePanel, BorderLayout.NORTH);
    rightPanel.add(bottomPanel, BorderLayout.SOUTH);

    contentPanel.add(rightPanel);

    // The scroll pane, its viewport and the content panel are all non-opaque, so the dialog's own
    // background shows through.
    AppScrollPane scrollPane = new AppScrollPane();
    scrollPane.setOpaque(false);
    scrollPane.setBorder(null);
    scrollPane.setViewportView(contentPanel);
    scrollPane.getViewport().setOpaque(false);
    contentPanel.setOpaque(false);

    getContentPane().add(scrollPane, "Center");
    // Sizes the dialog to the laid-out panels; the constructor packs again after the column widths
    // are set.
    pack();
  }

  /**
   * Fuellt die Felder mit den gespeicherten Stammdaten.
   */
  private void fillFields() {
    nameField.setText(taxData.getName());
    firstNameField.setText(taxData.getFirstName());
    streetField.setText(taxData.getStreet());
    addressLineField.setText(taxData.getAddition());
    zipField.setText(taxData.getZipCode());
    cityField.setText(taxData.getCity());
    birthDateField.setDate(taxData.getBirthDate());
    civilStatusBox.setSelectedCode(taxData.getCivilStatusCode());
    confessionBox.setSelectedCode(taxData.getDenominationCode());
    occupationField.setText(taxData.getOccupation());
    employerField.setText(taxData.getEmployer());
    workplaceField.setText(taxData.getWorkplace());
    businessPhoneField.setText(taxData.getPhoneWork());
    privatePhoneField.setText(taxData.getPhoneHome());
    emailField.setText(taxData.getEmail());
    // Only 1 and 2 select a button. Any other stored value, e.g. 0, leaves both unselected.
    yesRadio.setSelected(taxData.getSupplementaryBenefit() == 1);
    noRadio.setSelected(taxData.getSupplementaryBenefit() == 2);

    spouseNameField.setText(taxData.getSpouseName());
    spouseFirstNameField.setText(taxData.getSpouseFirstName());
    spouseBirthDateField.setDate(taxData.getSpouseBirthDate());
    spouseConfessionBox.setSelectedCode(taxData.getSpouseDenominationCode());
    spouseOccupationField.setText(taxData.getSpouseOccupation());
    spouseEmployerField.setText(taxData.getSpouseEmployer());
    spouseWorkplaceField.setText(taxData.getSpouseWorkplace());
    spouseBusinessPhoneField.setText(taxData.getSpousePhoneWork());
    spousePrivatePhoneField.setText(taxData.getSpousePhoneHome());
    spouseYesRadio.setSelected(taxData.getSpouseSupplementaryBenefit() == 1);
    spouseNoRadio.setSelected(taxData.getSpouseSupplementaryBenefit() == 2);

    municipalityBox.setSelectedCode(taxData.getMunicipalityNumber());
    regNrField.setText(taxData.getRegistrationNumber());
  }

  /**
   * Setzt die Anzeigebreite einzelner Felder.
   */
  private void setFieldLimits() {
    // Column counts change preferred widths, so this has to run before the constructor's final
    // pack.
    FieldUtils.setColumns(firstNameField, 35);
    FieldUtils.setColumns(spouseNameField, 35);
    FieldUtils.setColumns(employerField, 20);
    FieldUtils.setColumns(spouseEmployerField, 20);
    FieldUtils.setColumns(zipField, 6);
    FieldUtils.setColumns(cityField, 22);
    FieldUtils.setColumns(emailField, 30);
  }

  /**
   * Erstellt die Auswahllisten.
   */
  private void createComboBoxes() {
    // Each combo box gets its own CodeListModel. A Swing combo model holds the selection, so
    // sharing one model between the two confession boxes would link their choices.
    civilStatusBox = new CodeComboBox(
        new CodeListModel(AppContext.getInstance().getCodeLists().getCodeList("Zivilstand"))
    );
    municipalityBox = new CodeComboBox(Municipalities.createComboModel());
    confessionBox = new CodeComboBox(
        new CodeListModel(AppContext.getInstance().getCodeLists().getCodeList("Konfession"))
    );
    spouseConfessionBox = new CodeComboBox(
        new CodeListModel(AppContext.getInstance().getCodeLists().getCodeList("Konfession"))
    );
  }

  /**
   * Returns true to step back and false to stay. When nothing changed it leaves at once. When the
   * content is dirty, the user must confirm first; with no save pending it leaves without copying
   * the fields; with a save pending it leaves only if validation passes and the data is saved.
   */
  public boolean onBack() {
    // Wenn Inhalt verändert worden ist...
    if (isContentDirty()) {
      // Wenn der Anwender bestaetigt
      if (Workflow.getInstance().confirmSave()) {
        // Wenn ein Save durch den Workflow verlangt wird...
        if (Workflow.getInstance().isSavePending()) {
          // und die Eingaben OK sind...
          if (validateInput()) {
            // dann Daten saven
            saveData();
            // saveData fills taxData before this call, so the workflow's pending save sees the
            // values just entered.
            Workflow.getInstance().saveIfPending();
            // und eine Stufe zurueck im Workflow...
            return true;
          } else {
            // sonst Rueckwaertsbewegung ungueltig.
            return false;
          }
        }
        // Kein Save verlangt, dann gehe ich eine Stufe zurueck im Workflow...
        return true;
      } else {
        // Reaktion verweigert, also bleibe ich.
        return false;
      }
    }
    // Inhalt unveraendert, gehe ich eine Stufe zurueck im Workflow...
    return true;
  }

  /**
   * Cancel follows exactly the back path, including the save prompt when the content is dirty.
   */
  @Override
  public boolean onCancel() {
    // Fuehre eine Zurueckbewegung durch.
    return onBack();
  }

  /**
   * OK follows the forward path: validate, then save if dirty.
   */
  public boolean onOk() {
    // Wie eine Vorwaertsbewegung behandeln.
    return onForward();
  }

  /**
   * Validation runs even when nothing changed, so the dialog cannot be left forward with invalid
   * or missing data. Unlike onBack, a dirty content is saved without asking.
   */
  @Override
  public boolean onForward() {
    // Kontrolle der Eingabedaten
    if (!validateInput()) {
      return false;
    }

    // Inhalt veraendert?
    if (isContentDirty()) {
      // Daten saven
      saveData();
    }

    return true;
  }

  /**
   * Prueft alle validierbaren Komponenten rekursiv.
   */
  private boolean validateComponents(Container parent) {
    // Depth-first walk over the component tree. A Validatable component is checked itself and not
    // searched further; other containers are searched recursively. The first invalid component
    // ends the walk with false.
    if (parent == null) {
      return true;
    }

    Component[] components = parent.getComponents();
    for (int i = 0; i < components.length; i++) {
      Component component = components[i];

      if (component instanceof Validatable) {
        Validatable ti = (Validatable) component;

        if (!ti.isInputValid()) {
          return false;
        }
      } else if (component instanceof Container) {
        if (!validateComponents((Container) component)) {
          return false;
        }
      }
    }

    // MDT_BFileTax zuruecksetzen, falls gesetzt.
    ValueElement ve = (ValueElement) AppContext.getInstance().getTaxDocument().getGroup("StaticElements").getElement("MDT_BFileTax");
    // Because this step is inside the recursive method, it runs at the end of every call whose
    // subtree passed, including nested calls for sub-panels.
    if ((int) ve.getValue() == 1) {
      ve.setValue(0);
    }

    return true;
  }

  /**
   * Prueft die Pflichtfelder.
   */
  private boolean validateInput() {
    // Component-level checks run first. The required-field checks below then go in on-screen
    // order, and the first missing value shows one message and returns false.
    if (!validateComponents(this)) {
      return false;
    }

    if (!SystemTools.hasText(nameField.getText())) {
      return showEmptyFieldError(nameField, Messages.getInstance().getText("_Name"));
    }
    if (!SystemTools.hasText(firstNameField.getText())) {
      return showEmptyFieldError(firstNameField, Messages.getInstance().getText("_Vorname"));
    }
    if (!SystemTools.hasText(zipField.getText())) {
      return showEmptyFieldError(zipField, Messages.getInstance().getText("_PLZ"));
    }
    if (!SystemTools.hasText(cityField.getText())) {
      return showEmptyFieldError(cityField, Messages.getInstance().getText("_Ort"));
    }
    if (birthDateField.getDate() == null) {
      return showEmptyFieldError(birthDateField, Messages.getInstance().getText("_Geburtsdatum"));
    }
    // For the combo boxes, -1 means nothing is selected. Street, address line, occupation,
    // employer, workplace, phones and email are optional.
    if (civilStatusBox.getSelectedCode() == -1) {
      return showEmptyFieldError(civilStatusBox, Messages.getInstance().getText("_Zivilstand"));
    }
    if (confessionBox.getSelectedCode() == -1) {
      return showEmptyFieldError(confessionBox, Messages.getInstance().getText("_Konfession"));
    }
    if (municipalityBox.getSelectedCode() == -1) {
      return showEmptyFieldError(municipalityBox, Messages.getInstance().getText("_Steuergemeinde"));
    }
    if (!SystemTools.hasText(regNrField.getText())) {
      return showRegNrError(regNrField, Messages.getInstance().getText("_RegNr"));
    }

    // Pruefen, ob Frau eingegeben werden muss.
    if (taxData.requiresSpouseData(civilStatusBox.getSelectedCode())) {
      // Only reached when the current civil status code requires spouse data. Then name, first
      // name, birth date and confession are required, and the other spouse fields stay optional.
      if (!SystemTools.hasText(spouseNameField.getText())) {
        return showEmptyFieldError(spouseNameField,
            Messages.getInstance().getText("_Name") +
              " " +
              Messages.getInstance().getText("_DerSteuerpflichtigenEhefrau")
            );
      }
      if (!SystemTools.hasText(spouseFirstNameField.getText())) {
        return showEmptyFieldError(spouseFirstNameField,
            Messages.getInstance().getText("_Vorname") +
              " " +
              Messages.getInstance().getText("_DerSteuerpflichtigenEhefrau")
            );
      }
      if (spouseBirthDateField.getDate() == null) {
        return showEmptyFieldError(spouseBirthDateField,
            Messages.getInstance().getText("_Geburtsdatum") +
              " " +
              Messages.getInstance().getText("_DerSteuerpflichtigenEhefrau")
            );
      }
      if (spouseConfessionBox.getSelectedCode() == -1) {
        return showEmptyFieldError(spouseConfessionBox,
            Messages.getInstance().getText("_Konfession") +
              " " +
              Messages.getInstance().getText("_DerSteuerpflichtigenEhefrau")
            );
      }
    }

    return true;
  }

  /**
   * Meldet ein leeres Pflichtfeld und setzt den Fokus darauf.
   */
  private boolean showEmptyFieldError(final JComponent component, String parm) {
    // Always returns false, so validateInput can return the result directly. The focus request is
    // posted to the event queue, so it runs after the current event handling rather than inside
    // it.
    MessageDialogs.showError(
        Messages.getInstance().getFormattedText("_ProgramName", new String[] { String.valueOf(2013) }),
        "_FeldDarfNichtLeerSein",
        new String[] { parm }
    );
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        component.requestFocus();
      }
    });
    return false;
  }

  /**
   * Meldet eine fehlende Registernummer und setzt den Fokus darauf.
   */
  private boolean showRegNrError(final JComponent component, String parm) {
    // Same flow as showEmptyFieldError, with a message key specific to the registration number.
    MessageDialogs.showError(
        Messages.getInstance().getFormattedText("_ProgramName", new String[] { String.valueOf(2013) }),
        "_RegNrDarfNichtLeerSein",
        new String[] { parm }
    );
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        component.requestFocus();
      }
    });
    return false;
  }

  /**
   * All combo boxes send item events here, but only those from civilStatusBox have an effect.
   */
  @Override
  public void itemStateChanged(ItemEvent e) {
    // Event nur bei Zivilstandsaenderungen beachten.
    if (e.getSource().equals(civilStatusBox)) {
      updateSpouseFields();
    }
  }

  /**
   * Aktiviert oder leert die Felder der Ehefrau je nach Zivilstand.
   */
  private void updateSpouseFields() {
    // Felder der Ehefrau aktivieren
    if (taxData.requiresSpouseData(civilStatusBox.getSelectedCode())) {

      // Enabling does not restore values cleared by an earlier switch; the user has to enter them
      // again.
      spouseNameField.setEnabled(true);
      spouseFirstNameField.setEnabled(true);
      spouseBirthDateField.setEnabled(true);
      spouseConfessionBox.setEnabled(true);
      spouseOccupationField.setEnabled(true);
      spouseEmployerField.setEnabled(true);
      spouseWorkplaceField.setEnabled(true);
      spouseBusinessPhoneField.setEnabled(true);
      spousePrivatePhoneField.setEnabled(true);
      spouseYesRadio.setEnabled(true);
      spouseNoRadio.setEnabled(true);

    } // sonst Felder der Ehefrau leeren und sperren
    else {

      // Switching to a status without spouse data discards any spouse input on screen. The next
      // saveData then writes these emptied values into taxData.
      spouseNameField.setEnabled(false);
      spouseNameField.setText(null);
      spouseFirstNameField.setEnabled(false);
      spouseFirstNameField.setText(null);
      spouseBirthDateField.setEnabled(false);
      spouseBirthDateField.setDate(null);
      spouseConfessionBox.setEnabled(false);
      // The confession is reset to code 0 here, not to -1.
      spouseConfessionBox.setSelectedCode(0);
      spouseOccupationField.setEnabled(false);
      spouseOccupationField.setText(null);
      spouseEmployerField.setEnabled(false);
      spouseEmployerField.setText(null);
      spouseWorkplaceField.setEnabled(false);
      spouseWorkplaceField.setText(null);
      spouseBusinessPhoneField.setEnabled(false);
      spouseBusinessPhoneField.setText(null);
      spousePrivatePhoneField.setEnabled(false);
      spousePrivatePhoneField.setText(null);
      spouseYesRadio.setEnabled(false);
      spouseYesRadio.setSelected(false);
      spouseNoRadio.setEnabled(false);
      // With both radios unselected, saveData stores 0 as the spouse's benefit code.
      spouseNoRadio.setSelected(false);

    }
  }

  /**
   * Registriert den Dialog als Listener an allen Feldern.
   */
  private void registerListeners() {
    // Add change listeners to all fields

    nameField.getDocument().addDocumentListener(this);
    // Text fields report through their documents, combo boxes through item events and radio
    // buttons through action events. Only itemStateChanged has a body, so the other registrations
    // call empty methods.
    firstNameField.getDocument().addDocumentListener(this);
    streetField.getDocument().addDocumentListener(this);
    addressLineField.getDocument().addDocumentListener(this);
    zipField.getDocument().addDocumentListener(this);
    cityField.getDocument().addDocumentListener(this);
    birthDateField.getDocument().addDocumentListener(this);
    civilStatusBox.addItemListener(this);
    confessionBox.addItemListener(this);
    occupationField.getDocument().addDocumentListener(this);
    employerField.getDocument().addDocumentListener(this);
    workplaceField.getDocument().addDocumentListener(this);
    businessPhoneField.getDocument().addDocumentListener(this);
    privatePhoneField.getDocument().addDocumentListener(this);
    emailField.getDocument().addDocumentListener(this);
    yesRadio.addActionListener(this);
    noRadio.addActionListener(this);
    spouseNameField.getDocument().addDocumentListener(this);
    spouseFirstNameField.getDocument().addDocumentListener(this);
    spouseBirthDateField.getDocument().addDocumentListener(this);
    spouseConfessionBox.addItemListener(this);
    spouseOccupationField.getDocument().addDocumentListener(this);
    spouseEmployerField.getDocument().addDocumentListener(this);
    spouseWorkplaceField.getDocument().addDocumentListener(this);
    spouseBusinessPhoneField.getDocument().addDocumentListener(this);
    spousePrivatePhoneField.getDocument().addDocumentListener(this);
    spouseYesRadio.addActionListener(this);
    spouseNoRadio.addActionListener(this);
    municipalityBox.addItemListener(this);
    regNrField.getDocument().addDocumentListener(this);
  }

  /**
   * Copies every widget back into taxData, in the same order as fillFields, and converts the radio
   * selections to 1, 2 or 0.
   */
  private void saveData() {
    taxData.setName(nameField.getText());
    taxData.setFirstName(firstNameField.getText());
    taxData.setStreet(streetField.getText());
    taxData.setAddition(addressLineField.getText());
    taxData.setZipCode(zipField.getText());
    taxData.setCity(cityField.getText());
    taxData.setBirthDate(birthDateField.getDate());
    taxData.setCivilStatusCode(civilStatusBox.getSelectedCode());
    taxData.setDenominationCode(confessionBox.getSelectedCode());
    taxData.setOccupation(occupationField.getText());
    taxData.setEmployer(employerField.getText());
    taxData.setWorkplace(workplaceField.getText());
    taxData.setPhoneWork(businessPhoneField.getText());
    taxData.setPhoneHome(privatePhoneField.getText());
    taxData.setEmail(emailField.getText());
    if (yesRadio.isSelected()) {
      taxData.setSupplementaryBenefit(1);
    } else if (noRadio.isSelected()) {
      taxData.setSupplementaryBenefit(2);
    } else {
      taxData.setSupplementaryBenefit(0);
    }

    taxData.setSpouseName(spouseNameField.getText());
    taxData.setSpouseFirstName(spouseFirstNameField.getText());
    taxData.setSpouseBirthDate(spouseBirthDateField.getDate());
    taxData.setSpouseDenominationCode(spouseConfessionBox.getSelectedCode());
    taxData.setSpouseOccupation(spouseOccupationField.getText());
    taxData.setSpouseEmployer(spouseEmployerField.getText());
    taxData.setSpouseWorkplace(spouseWorkplaceField.getText());
    taxData.setSpousePhoneWork(spouseBusinessPhoneField.getText());
    taxData.setSpousePhoneHome(spousePrivatePhoneField.getText());
    if (spouseYesRadio.isSelected()) {
      taxData.setSpouseSupplementaryBenefit(1);
    } else if (spouseNoRadio.isSelected()) {
      taxData.setSpouseSupplementaryBenefit(2);
    } else {
      taxData.setSpouseSupplementaryBenefit(0);
    }

    taxData.setMunicipalityNumber(municipalityBox.getSelectedCode());
    taxData.setRegistrationNumber(regNrField.getText());

    // Beim ersten Speichern die Vorgabewerte setzen.
    if (taxData.getFirstFlag() != 1) {
      // Only when the first-save flag is not yet 1: both pillar 2 values get 1 and the flag is
      // set, so later saves keep whatever these values have become.
      taxData.setPillar2Contribution(1);
      taxData.setPillar2ContributionWoman(1);
      taxData.setFirstFlag(1);
    }

    // Marks the tax document as changed and dirty after the copy, before the title refresh.
    markDirty(false);

    // refresh
    Start.getInstance().updateTitle();
  }

  /* Dummy Impl.*/

  @Override
  public void insertUpdate(DocumentEvent e) {
  }

  /**
   * Like insertUpdate, this has an empty body, so text edits trigger nothing here.
   */
  @Override
  public void removeUpdate(DocumentEvent e) {
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
  }

  @Override
  public void actionPerformed(ActionEvent e) {
  }

  /**
   * Sets the changed and dirty state on the application's tax document.
   */
  public void markDirty(boolean modified) {
    AppContext.getInstance().getTaxDocument().setChanged();
    AppContext.getInstance().getTaxDocument().setDirty(true);
  }

  private boolean isContentDirty() {
    // Delegates to FormDialog's isDirty for the content pane. The result decides whether onForward
    // saves and whether onBack asks for confirmation.
    return isDirty(getContentPane());
  }

  private FieldVerifier getDateVerifier() {
    // Lazy creation, so every later call returns the same verifier.
    if (inputVerifier == null) {
      inputVerifier = new DateVerifier();
    }
    return inputVerifier;
  }

  private class DateInputField extends DateField {
    @Override
    public boolean isInputValid() {
      // Calls parseText before the inherited check, so each validation pass works from the field's
      // current text.
      parseText();
      return super.isInputValid();
    }
  }

  private class SectionPanel extends TitledPanel {
    public SectionPanel(String heading) {
      super(heading);
      // Section titles in this dialog are headings only and cannot be folded away.
      setCollapsible(false);
    }
  }

  private class DateVerifier extends FieldVerifier {
    @Override
    public boolean verify(JComponent input) {
      // Components other than date fields, and empty date fields, pass. An empty birth date is
      // reported by validateInput's required-field check instead.
      if (!(input instanceof DateField)) {
        return true;
      }
      else {
        DateField dateField = (DateField) input;
        if (dateField.getDate() == null) {
          return true;
        }

        // zu verwendende Labels zuweisen
        String name = "";
        // Both birth date fields use the same label text in the range warnings below.
        if ((dateField == birthDateField) || (dateField == spouseBirthDateField)) {
          name = Messages.getInstance().getText("_Geburtsdatum");
        }

        // The year range is checked only when the inherited verification passes.
        boolean isDateOK = super.verify(input);

        if (isDateOK) {
          // Pruefen, ob das Jahr im zulaessigen Bereich liegt
          DateCalendar c =
            new DateCalendar();
          c.setTime(dateField.getDate());

          // For tax year 2013, a date in 2014 gives year 2014 > 2013, so the warning is shown, the
          // field is cleared and false is returned. Any date in 2013 passes this check.
          if (c.get(Calendar.YEAR) > AppContext.getInstance().getTaxDocument().getTaxYear()) {
            MessageDialogs.showWarning(
                Messages.getInstance().getFormattedText("_ProgramName", new String[] { String.valueOf(2013) }),
                "_DatumKleinerAls",
                new Object[] { name, (new Integer(AppContext.getInstance().getTaxDocument().getTaxYear())).toString() }
            );
            // Clearing leaves the field empty, so a later validateInput reports the birth date as
            // an empty required field.
            dateField.setValue(null);
            isDateOK = false;
          }
          // The lower bound comes from YearLimits. The year read from the calendar is the original
          // date's year even after the field is cleared above.
          if (c.get(Calendar.YEAR) < YearLimits.getMinYear()) {
            MessageDialogs.showWarning(
                Messages.getInstance().getFormattedText("_ProgramName", new String[] { String.valueOf(2013) }),
                "_DatumGroesserAls",
                new Object[] { name, (new Integer(YearLimits.getMinYear())).toString() }
            );
            dateField.setValue(null);
            isDateOK = false;
          }
        }
        return isDateOK;
      }
    }
  }

  private class FirstFieldFocusPolicy extends FocusPolicy {
    @Override
    public Component getDefaultComponent(Container parent) {
      // The constructor asks this policy for its default component to place the initial focus, so
      // the dialog always opens on the name field.
      return nameField;
    }
  }
}
