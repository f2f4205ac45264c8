package ch.talterio.jfw.ui;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Fokusreihenfolge der Dialoge: nach der Anordnung der Felder (Swing-Standard).
 * Unterklassen legen z.B. mit getDefaultComponent das erste Feld fest.
 */
public class FocusPolicy extends LayoutFocusTraversalPolicy {
}
