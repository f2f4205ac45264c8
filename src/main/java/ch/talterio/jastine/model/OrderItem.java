package ch.talterio.jastine.model;

/** Eintrag einer Reihenfolgegruppe: ein Deklarationseintrag mit Auswahlbits (z.B. 2 = drucken). */
public class OrderItem {

	private final OrderGroup group;
	private final DeclarationEntry entry;
	private final OrderItem parentItem;
	private int selections;

	public OrderItem(OrderGroup group, DeclarationEntry entry, OrderItem parentItem) {
		this.group = group;
		this.entry = entry;
		this.parentItem = parentItem;
	}

	/** Schlüssel = Eintragsname, z.B. "LB.2" (Teile durch Punkt getrennt). */
	public String getKey() {
		return entry.getName();
	}

	public String getCaption() {
		return entry.getTitle();
	}

	public OrderGroup getGroup() {
		return group;
	}

	public DeclarationEntry getEntry() {
		return entry;
	}

	/** Eintrag der Elterngruppe, zu dem dieser gehört (z.B. LA für LB), sonst null. */
	public OrderItem getParentItem() {
		return parentItem;
	}

	/** Setzt die Bits; true, wenn sich die Auswahl geändert hat. */
	public boolean addSelection(int bits) {
		int old = selections;
		selections |= bits;
		applyToEntry();
		return old != selections;
	}

	/** Löscht die Bits; true, wenn sich die Auswahl geändert hat. */
	public boolean removeSelection(int bits) {
		int old = selections;
		selections &= ~bits;
		applyToEntry();
		return old != selections;
	}

	/**
	 * Bit 2 (drucken) gilt sofort als FLAG_SELECTED des Eintrags: der Druck liest die Auswahl gleich nach
	 * dem Schliessen des Dialogs, vor dessen (nachgereichtem) windowClosed-Ereignis.
	 */
	public void applyToEntry() {
		if ((selections & 2) != 0) {
			entry.setFlag(DeclarationEntry.FLAG_SELECTED);
		} else {
			entry.clearFlag(DeclarationEntry.FLAG_SELECTED);
		}
	}
}
