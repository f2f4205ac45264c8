package ch.talterio.jastine.view.preview.html;

import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.ui.AppScrollPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Zeigt die Seiten eines PDF-Dokuments untereinander in einem Scrollbereich. Die Seiten werden
 * beim ersten Zeichnen mit PDFBox in der Auflösung dpi gerendert und auf die Breite
 * (sichtbare Breite × Grössenfaktor × Zoom) skaliert.
 */
public class PreviewPane extends AppScrollPane {

	private static final int GAP = 10;

	private final URL url;
	private final int dpi;
	private final JPanel pagePanel = new JPanel();
	private PDDocument document;
	private double sizeFactor = 1.0;
	private double zoom = 1.0;

	/**
	 * @param owner Fenster für Fehlermeldungen
	 * @param title Titel (der Fehlermeldungen)
	 * @param url das PDF-Dokument
	 * @param dpi Auflösung der gerenderten Seiten
	 */
	public PreviewPane(Component owner, String title, URL url, int dpi) {
		this.url = url;
		this.dpi = dpi;
		pagePanel.setLayout(new GridBagLayout());
		pagePanel.setBackground(Color.GRAY);
		pagePanel.setBorder(BorderFactory.createEmptyBorder(GAP, GAP, 0, GAP));
		setViewportView(pagePanel);
		getVerticalScrollBar().setUnitIncrement(20);
		getViewport().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Page sizes follow the viewport width, so a resize must lay the pages out again.
				revalidate();
			}
		});
		try {
			for (PDPage page : open().getPages()) {
				// The component count before adding equals the page index later passed to the
				// renderer.
				pagePanel.add(new PageView(pagePanel.getComponentCount(), page.getMediaBox()),
						new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTH,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
		} catch (IOException | RuntimeException e) {
			// Pages added before the failure stay in the panel; the pane itself is still built.
			MessageDialogs.showError(owner, title, "Das Dokument kann nicht angezeigt werden: " + url + "\n" + e);
		}
	}

	/** Breite einer Seite als Anteil der sichtbaren Breite (1.0 = ganze Breite) */
	public void setSizeFactor(double sizeFactor) {
		this.sizeFactor = sizeFactor;
		revalidate();
	}

	public void setZoom(double zoom) {
		// A zero or negative zoom falls back to 100 %, so page sizes stay positive.
		this.zoom = zoom > 0 ? zoom : 1.0;
		revalidate();
		repaint();
	}

	/** Die Seitengrössen hängen von der sichtbaren Breite ab: neu berechnen. */
	@Override
	public void revalidate() {
		// pagePanel is still null while the superclass constructor runs, and revalidate can
		// already be called then.
		if (pagePanel != null) {
			for (Component page : pagePanel.getComponents()) {
				// Dropping each page's cached size makes the layout ask getPreferredSize again for
				// the current width.
				page.invalidate();
			}
		}
		super.revalidate();
	}

	/** Rollt zur Seite page (ab 1). */
	public void showPage(final int page) {
		if (page < 1 || page > pagePanel.getComponentCount()) {
			return;
		}
		revalidate();
		// Scrolling waits on the event queue until the layout requested above has moved the pages.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int y = pagePanel.getComponent(page - 1).getY() - GAP;
				// The position is clamped so the view never scrolls past the end or above the top.
				int last = pagePanel.getHeight() - getViewport().getExtentSize().height;
				getViewport().setViewPosition(new Point(0, Math.max(0, Math.min(y, last))));
			}
		});
	}

	private PDDocument open() throws IOException {
		if (document == null) {
			try (InputStream in = url.openStream()) {
				// The document is loaded on first use and kept until removeNotify. Painting may
				// reopen it after that.
				document = PDDocument.load(in);
			}
		}
		return document;
	}

	/** Gibt das Dokument frei, wenn die Anzeige entfernt wird (wird bei Bedarf neu geladen). */
	@Override
	public void removeNotify() {
		super.removeNotify();
		if (document != null) {
			try {
				document.close();
			} catch (IOException e) {
				// nichts zu tun
			}
			document = null;
		}
	}

	/** Eine Seite (mit dem Abstand zur nächsten darunter) */
	private class PageView extends JComponent {

		private final int index;
		private final PDRectangle box;
		/**
		 * A soft reference lets the bitmap be dropped under memory pressure. It is rendered again
		 * on the next paint.
		 */
		private SoftReference<BufferedImage> image = new SoftReference<BufferedImage>(null);

		PageView(int index, PDRectangle box) {
			this.index = index;
			this.box = box;
		}

		@Override
		public Dimension getPreferredSize() {
			int visible = getViewport().getExtentSize().width - 2 * GAP;
			// A viewport 720 wide gives visible 700; with factor 0.98 and zoom 1 that is 686 px.
			// Before the viewport has a width, the page's own size at dpi is used (72 points per
			// inch).
			double width = (visible > 0 ? visible * sizeFactor : box.getWidth() * dpi / 72.0) * zoom;
			// The height keeps the page's aspect ratio, plus GAP below as spacing to the next
			// page.
			return new Dimension((int) width, (int) (width * box.getHeight() / box.getWidth()) + GAP);
		}

		@Override
		public Dimension getMinimumSize() {
			// GridBagLayout falls back to minimum sizes when space is short. Returning the
			// preferred size keeps pages from shrinking.
			return getPreferredSize();
		}

		@Override
		protected void paintComponent(Graphics g) {
			BufferedImage img = image.get();
			if (img == null) {
				try {
					// Rendered once at dpi, then scaled to the component size on every paint.
					img = new PDFRenderer(open()).renderImageWithDPI(index, dpi);
					image = new SoftReference<BufferedImage>(img);
				} catch (IOException e) {
					g.setColor(Color.WHITE);
					// The error box covers the page area only and leaves the gap grey.
					g.fillRect(0, 0, getWidth(), getHeight() - GAP);
					g.setColor(Color.RED);
					g.drawString(e.toString(), 10, 20);
					return;
				}
			}
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			// Drawn into the height minus GAP, so the gap shows the panel background.
			g.drawImage(img, 0, 0, getWidth(), getHeight() - GAP, null);
		}
	}
}
