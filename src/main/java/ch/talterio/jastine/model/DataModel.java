package ch.talterio.jastine.model;

import ch.talterio.jfw.ui.ModelListener;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wurzel der Daten einer Steuererklärung (Element "StEDaten") mit Änderungsmarken und Beobachtern.
 * Kennt ihre Struktur (Declaration: Formulare, Einträge, Druckgruppen …) und reicht deren
 * Abfragen weiter, da AppContext.getDeclaration() dieses Objekt liefert.
 */
public class DataModel extends GroupElement {

	private final int year;
	private final int submitterId;
	private Declaration structure;
	private Locale locale = Locale.getDefault();
	private boolean dirty;
	private boolean changed;
	private final List<ModelListener> listeners = new CopyOnWriteArrayList<>();

	public DataModel(int year, int submitterId) {
		super("StEDaten");
		this.year = year;
		this.submitterId = submitterId;
	}

	/** Steuerjahr. */
	public int getYear() {
		return year;
	}

	public int getTaxYear() {
		return year;
	}

	/** Kennung des Einreichers (Softwarelieferant) für die Übermittlung. */
	public int getSubmitterId() {
		return submitterId;
	}

	public Declaration getStructure() {
		return structure;
	}

	void setStructure(Declaration structure) {
		this.structure = structure;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public PrintGroup getPrintGroup(String code) {
		return structure.getPrintGroup(code);
	}

	public DeclarationEntry getEntry(String name) {
		return structure.getEntry(name);
	}

	public Iterator<DeclarationEntry> getChildren(DeclarationEntry parent) {
		return structure.getChildren(parent);
	}

	public Iterator<DeclarationEntry> getEntries() {
		return structure.getEntries();
	}

	public void addListener(ModelListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ModelListener listener) {
		listeners.remove(listener);
	}

	/** Ein Wert wurde geändert: Marken setzen, Beobachter benachrichtigen. */
	void changed() {
		changed = true;
		dirty = true;
		for (ModelListener listener : listeners) {
			listener.modelChanged();
		}
	}

	/** Leert alle Daten und meldet es den Beobachtern (modelCleared). */
	@Override
	public void clear() {
		reset();
		changed = true;
		dirty = true;
		for (ModelListener listener : listeners) {
			listener.modelCleared();
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** true, wenn es ungespeicherte Änderungen gibt. */
	public boolean hasChanged() {
		return changed;
	}

	/** Meldet eine Änderung wie jeder geänderte Wert (z.B. nach Werten ohne Einzelmeldung). */
	public void setChanged() {
		changed();
	}

	public void clearChanged() {
		changed = false;
	}
}
