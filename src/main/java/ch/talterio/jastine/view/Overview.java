/*
 * Builds a modal dialog with one radio button per zoom level, the page-width entry first; every
 * button shares one group, so choosing one deselects the previous choice.
 */
package ch.talterio.jastine.view;

import ch.talterio.jastine.K.BaseFrame;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ui.AppDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Übersicht der Zoomstufen: jede Wahl wird sofort im Hauptfenster angewendet;
 * OK behält sie, Abbrechen liefert CANCEL (der Aufrufer stellt den alten Zoom wieder her).
 */
public class Overview extends AppDialog {

	public Overview(BaseFrame frame, double zoom) {
		super(frame, "_menuItemZoom", true);
		JPanel choices = new JPanel(new GridLayout(0, 1));
		choices.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
		ButtonGroup group = new ButtonGroup();
		// Index 0 keeps the array default 0.0, which ZoomControl.text shows as page width, and the
		// standard levels are copied in after it, so six LEVELS give seven buttons.
		double[] levels = new double[ZoomControl.LEVELS.length + 1];
		System.arraycopy(ZoomControl.LEVELS, 0, levels, 1, ZoomControl.LEVELS.length);
		for (double level : levels) {
			// Exact double comparison: only a zoom equal to one of the offered values preselects a
			// button; any other value leaves none selected.
			JRadioButton button = new JRadioButton(ZoomControl.text(level), level == zoom);
			button.addActionListener(e -> frame.setZoom(level));
			group.add(button);
			choices.add(button);
		}
		getContentPane().add(new JLabel(Messages.getInstance().getText("_zoomUebersicht")), BorderLayout.NORTH);
		getContentPane().add(choices, BorderLayout.CENTER);
		setButtons(OK | CANCEL);
		pack();
	}
}
