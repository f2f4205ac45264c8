package ch.talterio.jfw.tools;

/**
 * Umrechnung zwischen Zoom in Prozent (100) und Zoomfaktor (1.0).
 */
public final class ZoomConversion {

	private ZoomConversion() {
	}

	public static double toFactor(int percent) {
		return percent / 100.0;
	}

	public static int toPercent(double factor) {
		return (int) Math.round(factor * 100);
	}
}
