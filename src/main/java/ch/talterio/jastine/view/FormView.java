package ch.talterio.jastine.view;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.view.cell.FormCell;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.TableElement;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.navigation.NavTarget;
import ch.talterio.jastine.table.TableGrid;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ui.ModelListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;

/**
 * Ansicht von Formularfeldern auf einem weissen Blatt: je Feld Beschriftung und Zelle, Tabellen als Raster.
 * Zoom skaliert die Schriften (und damit die Grössen); Änderungen des Modells werden nachgeführt.
 */
public class FormView extends JPanel implements Zoomable, ModelListener {

	private static final String BASE_FONT = "FormView.baseFont";
	/** Mindestbreite des Blattes bei 100 %. */
	private static final int PAPER_WIDTH = 640;

	private final JPanel paper = new JPanel(new GridBagLayout()) {
		@Override
		public Dimension getPreferredSize() {
			Dimension size = super.getPreferredSize();
			return new Dimension(Math.max(size.width, (int) (PAPER_WIDTH * zoom)), size.height);
		}
	};
	private double zoom = 1;
	private int rows;
	private DataModel model;

	public FormView() {
		super(new GridBagLayout());
		// Tab geht von Feld zu Feld des Blattes (die Reihenfolge des Hauptfensters kennt nur die Startseite)
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
		setBackground(new Color(0xB0B8C0));
		paper.setBackground(Color.WHITE);
		paper.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY),
				BorderFactory.createEmptyBorder(16, 20, 20, 20)));
		add(paper, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(8, 8, 8, 8), 0, 0));
	}

	/** Fügt eine Zeile an: left und right nebeneinander, ohne right über die ganze Breite. */
	protected void addRow(JComponent left, JComponent right, int anchor) {
		int top = rows == 0 ? 0 : 4;
		if (right == null) {
			paper.add(left, new GridBagConstraints(0, rows, 2, 1, 1, 0, anchor, GridBagConstraints.HORIZONTAL,
					new Insets(top, 0, 0, 0), 0, 0));
		} else {
			paper.add(left, new GridBagConstraints(0, rows, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(top, 0, 0, 12), 0, 0));
			paper.add(right, new GridBagConstraints(1, rows, 1, 1, 1, 0, anchor, GridBagConstraints.NONE,
					new Insets(top, 0, 0, 0), 0, 0));
		}
		rows++;
	}

	/** Text über die ganze Breite; style/scale bestimmen die Schrift (Font.BOLD, 1.2f …). */
	public JLabel addText(String text, int style, float scale) {
		JLabel label = new JLabel(text);
		label.setFont(label.getFont().deriveFont(style, label.getFont().getSize2D() * scale));
		addRow(label, null, GridBagConstraints.WEST);
		return label;
	}

	/**
	 * Ein Feld (Beschriftung und Zelle, * = Pflichtfeld) oder eine Tabelle (Titel und Raster).
	 * @return die Zelle bzw. das Raster, null für andere Elemente
	 */
	public JComponent addElement(ElementContainer element) {
		if (model == null) {
			model = element.getModel();
		}
		if (element instanceof TableElement) {
			TableElement table = (TableElement) element;
			addText(" ", Font.PLAIN, 0.5f);
			JLabel title = addText(table.getLabel(), Font.BOLD, 1f);
			// Doppelklick auf den Titel: die Tabelle im Tabellendialog des Ablaufs bearbeiten
			title.setToolTipText(Messages.getInstance().getText("_tabelleImDialog"));
			title.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						AppContext.getInstance().getNavigator().navigate(null, new NavTarget(table, table.getParent()));
					}
				}
			});
			TableGrid grid = new TableGrid(table);
			addRow(grid, null, GridBagConstraints.WEST);
			addText(" ", Font.PLAIN, 0.5f);
			return grid;
		} else if (element instanceof ValueElement) {
			ValueElement value = (ValueElement) element;
			JLabel label = new JLabel(value.getLabel() + (value.isRequired() ? " *" : ""));
			FormCell cell = new FormCell(value, ValueElement.TEXT.equals(value.getType()) ? 24 : 10);
			label.setLabelFor(cell.getEditor());
			addRow(label, cell, GridBagConstraints.WEST);
			return cell;
		}
		return null;
	}

	/** Schliesst den Inhalt ab: der Rest des Blattes bleibt leer. */
	protected void finish() {
		paper.add(new JLabel(), new GridBagConstraints(0, rows++, 2, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	public double getZoom() {
		return zoom;
	}

	/** Skaliert alle Schriften des Blattes mit dem Faktor zoom (1.0 = 100 %). */
	@Override
	public void setZoom(double zoom) {
		this.zoom = zoom;
		scale(paper);
		revalidate();
		repaint();
	}

	private void scale(Component c) {
		if (c instanceof JComponent) {
			JComponent component = (JComponent) c;
			Font base = (Font) component.getClientProperty(BASE_FONT);
			if (base == null && c.getFont() != null) {
				base = c.getFont();
				component.putClientProperty(BASE_FONT, base);
			}
			if (base != null) {
				c.setFont(base.deriveFont((float) (base.getSize2D() * zoom)));
			}
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				scale(child);
			}
		}
	}

	/** Breite des Blattes bei 100 % (für "Seitenbreite"). */
	public int getBaseWidth() {
		return (int) (paper.getPreferredSize().width / zoom) + 16;
	}

	/** Führt die Anzeige dem Modell nach: Tabellenzeilen und Werte aller Zellen. */
	public void refresh() {
		refresh(paper);
		setZoom(zoom);
	}

	private void refresh(Component c) {
		if (c instanceof TableGrid) {
			((TableGrid) c).sync();
		}
		if (c instanceof FormCell) {
			((FormCell) c).refresh();
		} else if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				refresh(child);
			}
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if (model != null) {
			model.addListener(this);
			refresh();
		}
	}

	@Override
	public void removeNotify() {
		if (model != null) {
			model.removeListener(this);
		}
		super.removeNotify();
	}

	@Override
	public void modelChanged() {
		if (SwingUtilities.isEventDispatchThread()) {
			refresh();
		} else {
			SwingUtilities.invokeLater(this::refresh);
		}
	}

	@Override
	public void modelCleared() {
		modelChanged();
	}
}
