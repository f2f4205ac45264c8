/*
 * Shows five rows, each a label and a button whose background is the stored color for one key.
 * Clicking a button opens a color chooser and writes the choice straight into the user preferences
 * as #RRGGBB. The reset button removes all five keys and reloads the subclass defaults. KEYS,
 * LABELS, buttons and defaults are matched by index, so defaults must hold five colors in key
 * order. getColor lets form fields read the same preferences without a panel.
 */
package ch.talterio.jastine.pub.colors;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.context.ContextSettings;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.ui.BasePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Register "Farben" des Optionen-Dialogs: die Farben der Formularfelder, gespeichert in den
 * Einstellungen als #RRGGBB. Die Unterklassen geben die Vorgaben (Standard oder alternativ,
 * nach {@link ContextSettings#getType()}).
 */
public abstract class ColorPanel extends BasePanel {

	/** Schlüssel der Farben: Eingabefeld, aktives Feld, Pflichtfeld, Feld mit Fehler, berechnetes Feld */
	public static final String FIELD = "color.field";
	public static final String FOCUS = "color.field.focus";
	public static final String REQUIRED = "color.field.required";
	public static final String ERROR = "color.field.error";
	public static final String CALCULATED = "color.field.calculated";

	/**
	 * Index i of KEYS, LABELS, buttons and defaults all describe the same color.
	 */
	private static final String[] KEYS = { FIELD, FOCUS, REQUIRED, ERROR, CALCULATED };
	private static final String[] LABELS = { "Eingabefeld", "Aktives Feld", "Leeres Pflichtfeld",
			"Feld mit Fehler", "Berechnetes Feld" };

	private final Color[] defaults;
	private final JButton[] buttons = new JButton[KEYS.length];

	/** @param defaults Vorgaben in der Reihenfolge FIELD, FOCUS, REQUIRED, ERROR, CALCULATED */
	protected ColorPanel(Color[] defaults) {
		super(new GridBagLayout());
		this.defaults = defaults;
		setBorder(new EmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < KEYS.length; i++) {
			// The anonymous listener can only capture an effectively final variable, so the loop
			// counter is copied.
			final int index = i;
			c.gridy = i;
			c.gridx = 0;
			c.weightx = 0;
			add(new JLabel(LABELS[i]), c);
			buttons[i] = new JButton();
			buttons[i].setPreferredSize(new Dimension(60, 22));
			buttons[i].setToolTipText(LABELS[i]);
			buttons[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chooser starts from the button's current color. Cancel returns null and
					// leaves both the preference and the button unchanged.
					Color color = JColorChooser.showDialog(ColorPanel.this, LABELS[index], buttons[index].getBackground());
					if (color != null) {
						UserPreferences.getInstance().put(KEYS[index], toText(color));
						buttons[index].setBackground(color);
					}
				}
			});
			c.gridx = 1;
			c.weightx = 1;
			add(buttons[i], c);
		}
		JButton reset = new JButton("Standardfarben");
		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (String key : KEYS) {
					UserPreferences.getInstance().remove(key);
				}
				// With the keys removed, read finds no text and falls back, so the buttons show
				// the defaults again.
				loadValues();
			}
		});
		c.gridx = 0;
		// The reset button goes in row 5, below the color rows. weighty 1 takes the extra height
		// under it, so the rows stay at the top.
		c.gridy = KEYS.length;
		c.weighty = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		add(reset, c);
		// loadValues needs every button to exist, so it can only run after the loop.
		loadValues();
	}

	/** Übernimmt die eingestellten Farben in die Anzeige. */
	public void loadValues() {
		for (int i = 0; i < KEYS.length; i++) {
			buttons[i].setBackground(read(KEYS[i], defaults[i]));
		}
	}

	/**
	 * Die eingestellte Farbe des Schlüssels (FIELD, FOCUS, …), sonst die Vorgabe der aktuellen
	 * Umgebung; für die Formularfelder.
	 */
	public static Color getColor(String key) {
		ContextSettings settings = AppContext.getInstance().getSettings();
		// Type 1 picks the alternative defaults. Missing settings or any other type uses the
		// standard ones.
		Color[] defaults = settings != null && settings.getType() == 1
				? AlternativeColorPanel.DEFAULTS : DefaultColorPanel.DEFAULTS;
		for (int i = 0; i < KEYS.length; i++) {
			if (KEYS[i].equals(key)) {
				return read(key, defaults[i]);
			}
		}
		// A key outside KEYS gives null, not a default color.
		return null;
	}

	private static Color read(String key, Color fallback) {
		String text = UserPreferences.getInstance().getString(key);
		try {
			// Text such as "#FFFFE1" decodes. Malformed text throws NumberFormatException and
			// yields the fallback.
			return text == null ? fallback : Color.decode(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String toText(Color color) {
		// Masking drops the alpha: Color(255, 255, 225) has getRGB 0xFFFFFFE1, which becomes
		// "#FFFFE1".
		return String.format("#%06X", color.getRGB() & 0xFFFFFF);
	}
}
