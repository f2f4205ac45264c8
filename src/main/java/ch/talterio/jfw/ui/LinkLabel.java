package ch.talterio.jfw.ui;

import ch.talterio.jfw.Messages;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.net.URI;
import java.util.Map;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * Label mit einem Link: ein Klick öffnet die Adresse im Browser oder eine E-Mail an die Adresse.
 */
public class LinkLabel extends JLabel {

	private static final Logger LOG = Logger.getLogger("jfw.LinkLabel");

	private final String link;

	/**
	 * @param textKey Schlüssel (oder Text) des angezeigten Textes
	 * @param linkKey Schlüssel (oder Text) der Adresse: URL oder E-Mail-Adresse
	 */
	public LinkLabel(String textKey, String linkKey) {
		super(Messages.getInstance().getText(textKey));
		link = Messages.getInstance().getText(linkKey);
		setForeground(Color.BLUE);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setToolTipText(link);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				openLink();
			}
		});
	}

	/** Unterstreicht den Text oder hebt die Unterstreichung auf. */
	public void setUnderlined(boolean underlined) {
		setFont(getFont().deriveFont(Map.of(TextAttribute.UNDERLINE, underlined ? TextAttribute.UNDERLINE_ON : -1)));
	}

	private void openLink() {
		boolean mail = link.startsWith("mailto:") || (link.contains("@") && !link.contains("/"));
		if (!mail) {
			BrowserLauncher.open(link);
			return;
		}
		try {
			Desktop.getDesktop().mail(new URI(link.startsWith("mailto:") ? link : "mailto:" + link));
		} catch (Exception e) {
			LOG.warn("E-Mail-Programm nicht geöffnet: " + link, e);
		}
	}
}
