package ch.talterio.jastine.view;

import ch.talterio.jastine.K.BaseFrame;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.tools.ZoomConversion;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Zoom-Auswahl der Werkzeugleiste: "Seitenbreite" (Zoom 0) und feste Stufen in Prozent.
 * Eine Wahl setzt den Zoom des Hauptfensters, das ihn über {@link #fit} auf die angezeigte Seite anwendet.
 */
public class ZoomControl extends JPanel {

	/** Standardstufen; 0 = an die Seitenbreite anpassen. */
	static final double[] LEVELS = { 0.5, 0.75, 1, 1.25, 1.5, 2 };

	private final BaseFrame frame;
	private final DefaultComboBoxModel<Double> levels = new DefaultComboBoxModel<>();
	private final JComboBox<Double> combo = new JComboBox<>(levels);
	private double minZoom;
	private boolean fit;
	/**
	 * Set while the model is filled or selected from code, so the action listener does not send
	 * the zoom back to the frame.
	 */
	private boolean updating;

	public ZoomControl(BaseFrame frame, String toolTip) {
		super(new BorderLayout());
		this.frame = frame;
		setOpaque(false);
		combo.setToolTipText(toolTip);
		combo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
					boolean focus) {
				// Items are Double values shown as text. A null item, with nothing selected,
				// renders as empty.
				return super.getListCellRendererComponent(list, value == null ? "" : text((Double) value), index,
						selected, focus);
			}
		});
		combo.addActionListener(e -> {
			if (!updating && combo.getSelectedItem() != null) {
				frame.setZoom((Double) combo.getSelectedItem());
			}
		});
		add(combo, BorderLayout.CENTER);
	}

	/** Anzeigetext einer Stufe: "Seitenbreite" oder "125 %". */
	static String text(double zoom) {
		return zoom == 0 ? Messages.getInstance().getText("_zoomSeitenbreite") : ZoomConversion.toPercent(zoom) + " %";
	}

	/**
	 * Richtet die Auswahl ein.
	 *
	 * @param zoom angezeigter Zoom (0 = Seitenbreite)
	 * @param minZoom kleinster Zoom beim Anpassen an die Seitenbreite (0 = keine Grenze)
	 * @param zoomLevels angebotene Stufen, null = Standardstufen
	 * @param fitPosition Position des Eintrags "Seitenbreite" in der Liste
	 */
	public void setup(double zoom, double minZoom, double[] zoomLevels, int fitPosition) {
		this.minZoom = minZoom;
		updating = true;
		levels.removeAllElements();
		for (double level : zoomLevels == null ? LEVELS : zoomLevels) {
			levels.addElement(level);
		}
		// The page-width entry is 0. Its position is clamped to 0..size, so fitPosition 99 with 6
		// levels puts it last, and -1 puts it first.
		levels.insertElementAt(0d, Math.max(0, Math.min(fitPosition, levels.getSize())));
		updating = false;
		select(zoom);
	}

	/** Zeigt den Zoom in der Auswahl (eine fehlende Stufe wird ergänzt), ohne ihn erneut zu setzen. */
	private void select(double zoom) {
		updating = true;
		if (levels.getIndexOf(zoom) < 0) {
			int i = 0;
			// An unlisted zoom goes before the first larger level, and the 0 entry is skipped. For
			// example, 1.1 lands between 1 and 1.25.
			while (i < levels.getSize() && (levels.getElementAt(i) == 0 || levels.getElementAt(i) < zoom)) {
				i++;
			}
			levels.insertElementAt(zoom, i);
		}
		combo.setSelectedItem(zoom);
		updating = false;
		// Set after the selection, so fit reflects the zoom just shown.
		fit = zoom == 0;
	}

	/**
	 * Wendet den Zoom auf die Ansicht an: zoom 0 passt die Seite in die Breite width (abzüglich margin) ein.
	 */
	public void fit(double zoom, int width, FormView view, int margin) {
		select(zoom);
		if (view != null) {
			double factor = zoom;
			if (zoom == 0) {
				// Width 800, margin 40 and base width 600 give 760 / 600 = 1.27. The result is
				// never below minZoom, or below 0.25 when minZoom is 0. The cast avoids integer
				// division.
				factor = Math.max(minZoom > 0 ? minZoom : 0.25, (double) (width - margin) / view.getBaseWidth());
			}
			view.setZoom(factor);
		}
	}

	/** true, wenn an die Seitenbreite angepasst wird. */
	public boolean isFit() {
		return fit;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling the panel alone does not disable the child combo box.
		combo.setEnabled(enabled);
	}
}
