package ch.talterio.jfw.ui;

import ch.talterio.jfw.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.border.EmptyBorder;

/**
 * Inhalt eines Assistenten: farbiger Kopf mit Nummer, Titel und Beschreibung des Schritts;
 * der Schritt selbst wird mit add(schritt, BorderLayout.CENTER) eingefügt.
 */
public class WizardContentPanel extends BasePanel {

	private final BasePanel header = new BasePanel(new BorderLayout(12, 4));
	private final TextLabel numberLabel = new TextLabel();
	private final TextLabel titleLabel = new TextLabel();
	private final TextLabel descriptionLabel = new TextLabel();

	public WizardContentPanel() {
		super(new BorderLayout());
		numberLabel.setFont(numberLabel.getFont().deriveFont(Font.BOLD, 28f));
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 14f));
		BasePanel texts = new BasePanel(new BorderLayout(0, 4));
		texts.setOpaque(false);
		texts.add(titleLabel, BorderLayout.NORTH);
		texts.add(descriptionLabel, BorderLayout.CENTER);
		header.add(numberLabel, BorderLayout.WEST);
		header.add(texts, BorderLayout.CENTER);
		header.setBorder(new EmptyBorder(10, 12, 10, 12));
		add(header, BorderLayout.NORTH);
	}

	/** Hintergrund des Kopfes; die Schrift wird weiss. */
	public void setHeaderColor(Color color) {
		header.setBackground(color);
		numberLabel.setForeground(Color.WHITE);
		titleLabel.setForeground(Color.WHITE);
		descriptionLabel.setForeground(Color.WHITE);
	}

	/** @param key Schlüssel oder Text des Titels */
	public void setHeaderTitle(String key) {
		titleLabel.setText(key);
	}

	/** @param key Schlüssel oder Text der Beschreibung (mehrzeilig, wird umbrochen) */
	public void setHeaderDescription(String key) {
		String text = Messages.getInstance().getText(key);
		descriptionLabel.setPlainText(text == null ? "" : "<html><body style='width:440px'>" + text.replace("\n", "<br>") + "</body></html>");
	}

	/** @param key Schlüssel oder Text der Schrittnummer */
	public void setHeaderNumber(String key) {
		numberLabel.setText(key);
	}
}
