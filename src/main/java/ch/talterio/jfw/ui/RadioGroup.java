package ch.talterio.jfw.ui;

import javax.swing.ButtonGroup;

/**
 * Gruppe sich gegenseitig ausschliessender Knöpfe (Radio- und Umschaltknöpfe).
 */
public class RadioGroup extends ButtonGroup {
}
