package ch.talterio.jastine.pdf;

import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.Declaration;
import ch.talterio.jastine.model.DeclarationEntry;
import ch.talterio.jastine.model.FormSection;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.tools.SystemTools;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Druckdokument einer Steuererklärung (A4): die Seiten der gewählten Einträge in der Reihenfolge
 * label ("Druckfolge"), jede gezeichnet aus Schema und Werten über der Seite ihres Formular-PDFs.
 * Gewählt sind: normal und im Stapelbetrieb die Einträge mit FLAG_SELECTED (Druckfolge-Dialog bzw.
 * die Datei des Containers), als Amtsexemplar die aktiven mit Druckzustand 2, im Protokoll die
 * Einträge der Upload-Umschläge (Abschnitte) mit Druckzustand 2; Zustand 2 schliesst aus (ausser im
 * Protokoll), ebenso der Filter. Die Seitenliste entsteht beim Erzeugen und bei jeder Einstellung neu,
 * im Stapelbetrieb bei jeder Ausgabe (ein Dokument, mehrere Dateien).
 */
public class PdfDocument implements Pageable, Destructible {

	public static final int PAGE_ORDER_NORMAL = 0;
	/** Seiten in umgekehrter Reihenfolge. */
	public static final int PAGE_ORDER_REVERSE = 1;
	/** Zustand eines Eintrags, der nicht ausgegeben wird. */
	public static final int STATE_EXCLUDED = 2;
	/** Druckzustand der Einträge von Amtsexemplar und Protokoll. */
	public static final int PRINT_STATE_PRINT = 2;

	private static final double A4_WIDTH = 595.28, A4_HEIGHT = 841.89;

	private final DataModel model;
	private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<>();
	private final Map<String, PdfFile> forms = new HashMap<>();
	private List<PdfPage> pages = Collections.emptyList();
	private String label = "Druckfolge";
	private boolean orderEnabled = true;
	private boolean batchMode;
	private boolean officeMode;
	private boolean protocolMode;
	private int pageOrder = PAGE_ORDER_NORMAL;
	private int startPage;
	private Predicate<DeclarationEntry> filter;

	public PdfDocument(DataModel model) {
		this.model = model;
		update();
	}

	DataModel getModel() {
		return model;
	}

	/** Name der Reihenfolge der Einträge (z.B. "Druckfolge"). */
	public void setLabel(String label) {
		this.label = label;
		update();
	}

	/** true: Einträge in der Reihenfolge label (Ausgabe in eine Datei); false: in der Reihenfolge der Erklärung. */
	public void setOrderEnabled(boolean orderEnabled) {
		this.orderEnabled = orderEnabled;
		update();
	}

	/** PAGE_ORDER_NORMAL oder PAGE_ORDER_REVERSE. */
	public void setPageOrder(int pageOrder) {
		this.pageOrder = pageOrder;
		update();
	}

	public void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
		update();
	}

	/** Amtsexemplar nach der Übermittlung: Auswahl nach Druckzustand, Vermerk der Übermittlung auf jeder Seite. */
	public void setOfficeMode(boolean officeMode) {
		this.officeMode = officeMode;
		update();
	}

	/** Übermittlungsprotokoll: Quittung (und Vollmacht), Vermerk der Übermittlung auf jeder Seite. */
	public void setProtocolMode(boolean protocolMode) {
		this.protocolMode = protocolMode;
		update();
	}

	/** Anzahl Seiten am Anfang, die nicht ausgegeben werden (0: alle). */
	public void setStartPage(int startPage) {
		this.startPage = startPage;
		update();
	}

	/** Nur Einträge, die der Filter annimmt; null: alle. */
	public void setFilter(Predicate<DeclarationEntry> filter) {
		this.filter = filter;
		update();
	}

	boolean isOfficeMode() {
		return officeMode;
	}

	boolean isProtocolMode() {
		return protocolMode;
	}

	/**
	 * true bei der geordneten Ausgabe in eine Datei: jede Seite wird einmal gezeichnet. Der Drucker
	 * (PrinterJob) zeichnet jede Seite zweimal (Prüf- und Druckdurchgang), so melden sich doppelt so viele Seiten.
	 */
	public boolean isSingleSided() {
		return orderEnabled;
	}

	/** Meldet jede gezeichnete Seite (Eigenschaft "SEITE", neuer Wert: Text für die Fortschrittsanzeige). */
	public void addListener(PropertyChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		listeners.remove(listener);
	}

	private void update() {
		Declaration structure = model.getStructure();
		List<PdfPage> list = new ArrayList<>();
		for (Iterator<DeclarationEntry> i = orderEnabled ? structure.getEntries(label) : structure.getEntries(); i.hasNext();) {
			DeclarationEntry entry = i.next();
			if (isPrinted(entry)) {
				for (int page = 1; page <= entry.getFormType().getPageCount(); page++) {
					list.add(new PdfPage(this, entry, page));
				}
			}
		}
		if (pageOrder == PAGE_ORDER_REVERSE) {
			Collections.reverse(list);
		}
		pages = list.subList(Math.min(Math.max(startPage, 0), list.size()), list.size());
	}

	private boolean isPrinted(DeclarationEntry entry) {
		if (filter != null && !filter.test(entry)) {
			return false;
		}
		if (protocolMode) {
			FormSection section = model.getStructure().getSection(entry.getFormType().getCode());
			return entry.getPrintState() == PRINT_STATE_PRINT && section != null && section.contains(entry);
		}
		if (entry.getState() == STATE_EXCLUDED) {
			return false;
		}
		if (officeMode) {
			return entry.getPrintState() == PRINT_STATE_PRINT && entry.isActive();
		}
		return SystemTools.hasFlag(entry.getFlags(), DeclarationEntry.FLAG_SELECTED);
	}

	public int getNumberOfPages() {
		if (batchMode) {
			update();
		}
		return pages.size();
	}

	/** A4 hoch, ganz bedruckbar. */
	public PageFormat getPageFormat(int pageIndex) {
		Paper paper = new Paper();
		paper.setSize(A4_WIDTH, A4_HEIGHT);
		paper.setImageableArea(0, 0, A4_WIDTH, A4_HEIGHT);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		return format;
	}

	/** Anzahl Seiten ohne Neuaufbau (während der Ausgabe). */
	int size() {
		return pages.size();
	}

	public Printable getPrintable(int pageIndex) {
		return pages.get(pageIndex);
	}

	/** Meldet den Listenern, dass die Seite index des Eintrags gezeichnet wird. */
	void firePage(DeclarationEntry entry, int index) {
		String text = Messages.getInstance().format("_drucktSeite", entry.getTitle(), index + 1, size());
		PropertyChangeEvent event = new PropertyChangeEvent(this, "SEITE", null, text);
		for (PropertyChangeListener listener : listeners) {
			listener.propertyChange(event);
		}
	}

	/** Zeichnet die erste Seite des Formular-PDFs name (ohne ".pdf"), wenn es eines gibt. */
	void drawForm(String name, Graphics2D g) {
		if (name == null) {
			return;
		}
		PdfFile file = forms.get(name);
		if (file == null) {
			URL url = ResourceManager.getInstance().getResource(name + ".pdf");
			if (url == null) {
				return;
			}
			file = new PdfFile(url);
			forms.put(name, file);
		}
		file.draw(0, g, 1f);
	}

	/** Schliesst die Formular-PDFs und vergisst Seiten und Listener. */
	public void destruct() {
		for (PdfFile file : forms.values()) {
			file.destruct();
		}
		forms.clear();
		listeners.clear();
		pages = Collections.emptyList();
	}
}
