/*
 * Base panel for upload wizard steps. It only stores per-step state for the wizard: the output and
 * navigation flags, the message keys for title, description and step number, and the owning
 * dialog. Subclasses set these in their constructors and may override getActionPanel, which
 * returns null here.
 */
package ch.talterio.jastine.pub.tg.nat.upload;

import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.ActionButton;

import java.awt.LayoutManager;

/**
 * Panel representing a step in the upload wizard
 */
public class UploadStepPanel extends BasePanel {

	/**
	 * All flags default to true, so a step that never calls setPrinted counts as printed.
	 */
	private boolean printed = true;
	private boolean backEnabled = true;
	private boolean cancelEnabled = true;
	private String titleKey = null;
	private String descriptionKey = null;
	private String numberKey = null;
	/**
	 * Null until setWizard is called. PrintStepPanel casts this value to UploadDialog and uses it
	 * as the owner of its progress dialog, so it must be set before that panel's print action
	 * runs.
	 */
	private BaseDialog wizard = null;

	public UploadStepPanel() {
		super();
	}
	
	public UploadStepPanel( boolean doubleBuffered ) {
		super(doubleBuffered);
	}

	public UploadStepPanel( LayoutManager layout ) {
		super(layout);
	}
	
	public UploadStepPanel( LayoutManager layout, boolean doubleBuffered ) {
		super(layout,doubleBuffered);
	}

	public boolean isPrinted() {
		return this.printed;
	}
	
	public void setPrinted( boolean printed ) {
		this.printed = printed;
	}
	
	public boolean isBackEnabled() {
		return this.backEnabled;
	}

	public void setBackEnabled( boolean backEnabled ) {
		this.backEnabled = backEnabled;
	}

	public boolean isCancelEnabled() {
		return this.cancelEnabled;
	}
	
	public void setCancelEnabled( boolean cancelEnabled ) {
		this.cancelEnabled = cancelEnabled;
	}

	public String getTitleKey() {
		return this.titleKey;
	}

	public void setTitleKey( String titleKey ) {
		this.titleKey = titleKey;
	}

	public String getDescriptionKey() {
		return this.descriptionKey;
	}
	
	public void setDescriptionKey( String descriptionKey ) {
		this.descriptionKey = descriptionKey;
	}

	public String getNumberKey() {
		return this.numberKey;
	}
	
	public void setNumberKey( String numberKey ) {
		this.numberKey = numberKey;
	}
	
	public BaseDialog getWizard() {
		return this.wizard;
	}
	
	public void setWizard( BaseDialog wizard ) {
		this.wizard = wizard;
	}

	/**
	 * Get the action panel associated with this wizard step
	 * @return the button panel of this step, or null
	 */
	public ActionButton getActionPanel() {
		return null;
	}

}
