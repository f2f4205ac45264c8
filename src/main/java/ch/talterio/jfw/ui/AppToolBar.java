package ch.talterio.jfw.ui;

import javax.swing.JToolBar;

/** Werkzeugleiste des Hauptfensters. */
public class AppToolBar extends JToolBar {
}
