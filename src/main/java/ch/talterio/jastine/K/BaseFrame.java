package ch.talterio.jastine.K;

import ch.talterio.jastine.K.A.NavigationTree;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.ui.AppFrame;

import java.awt.Rectangle;

/**
 * Hauptfenster der Formularanwendung: merkt sich Lage, Zustand (maximiert) und Zoom der
 * Formularansicht in den Einstellungen. Startbildschirm und Seitenleiste legt die Unterklasse an.
 */
public abstract class BaseFrame extends AppFrame {

	private final String boundsKey;
	private final String zoomKey;
	private final String stateKey;

	/** Zoom der Formularansicht, 0 = an die Breite anpassen */
	private double zoom;

	/**
	 * @param title Titel des Fensters
	 * @param boundsKey Einstellung der Lage ("x,y,breite,höhe")
	 * @param zoomKey Einstellung des Zooms der Formularansicht
	 * @param stateKey Einstellung des Fensterzustands (Frame.getExtendedState)
	 */
	public BaseFrame(String title, String boundsKey, String zoomKey, String stateKey) {
		super(title);
		this.boundsKey = boundsKey;
		this.zoomKey = zoomKey;
		this.stateKey = stateKey;
		UserPreferences prefs = UserPreferences.getInstance();
		Double storedZoom = prefs.getDouble(zoomKey);
		zoom = storedZoom == null ? 1d : storedZoom.doubleValue();
		String bounds = prefs.getString(boundsKey);
		if (bounds != null && bounds.split(",").length == 4) {
			String[] b = bounds.split(",");
			setBounds(Integer.parseInt(b[0].trim()), Integer.parseInt(b[1].trim()),
					Integer.parseInt(b[2].trim()), Integer.parseInt(b[3].trim()));
		} else {
			setSize(1024, 768);
			setLocationRelativeTo(null);
		}
		Integer state = prefs.getInteger(stateKey);
		if (state != null) {
			setExtendedState(state.intValue() & MAXIMIZED_BOTH);
		}
	}

	/** Speichert Lage und Zustand und schliesst das Fenster. */
	public void close() {
		UserPreferences prefs = UserPreferences.getInstance();
		prefs.put(stateKey, Integer.valueOf(getExtendedState() & MAXIMIZED_BOTH));
		if (getExtendedState() == NORMAL) {
			Rectangle r = getBounds();
			prefs.put(boundsKey, r.x + "," + r.y + "," + r.width + "," + r.height);
		}
		dispose();
	}

	/** Setzt den Zoom der Formularansicht (0 = an die Breite anpassen); die Unterklasse wendet ihn an. */
	public void setZoom(double zoom) {
		this.zoom = zoom;
		UserPreferences.getInstance().put(zoomKey, Double.valueOf(zoom));
	}

	public double getZoom() {
		return zoom;
	}

	public double getZoomFactor() {
		return getZoom();
	}

	/** Setzt den Zoom erneut bzw. neu und wendet ihn an. */
	public void setZoomFactor(double zoomFactor) {
		setZoom(zoomFactor);
	}

	/** true: Startbildschirm zeigen, false: Formularbereich; der Navigationsbaum folgt dem aktuellen Modell. */
	public void setStartScreen(boolean start) {
		NavigationTree.getInstance().refresh();
		setDetailOnTop(start);
	}

	public boolean isSidebarVisible() {
		return isBottomVisible();
	}

	/** Zeigt oder verbirgt die Seitenleiste mit den Prüfergebnissen. */
	public void setSidebarVisible(boolean visible) {
		updateBottomVisible(visible);
	}

	/** Legt den Startbildschirm über (true) oder unter (false) den Formularbereich. */
	public abstract void setDetailOnTop(boolean onTop);

	/** Zeigt oder verbirgt den unteren Bereich (Seitenleiste). */
	public abstract void updateBottomVisible(boolean on);

	public abstract boolean isBottomVisible();
}
