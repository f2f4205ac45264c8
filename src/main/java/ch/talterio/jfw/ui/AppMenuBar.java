package ch.talterio.jfw.ui;

import javax.swing.JMenuBar;

/** Menüleiste des Hauptfensters. */
public class AppMenuBar extends JMenuBar {
}
