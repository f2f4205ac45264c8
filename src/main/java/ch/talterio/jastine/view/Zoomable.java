package ch.talterio.jastine.view;

/** Eine Ansicht, deren Darstellungsgrösse sich einstellen lässt (1.0 = 100 %). */
public interface Zoomable {

	/**
	 * Receives the factor itself, for example 1.25 for 125 %.
	 */
	void setZoom(double zoom);

	double getZoom();
}
