package ch.talterio.jfw.tools;

/**
 * Modell des Rechners: rechnet Ausdrücke mit + - * / und Klammern aus und
 * hält das Ergebnis, das der Benutzer übernimmt (null = abgebrochen).
 */
public class Calculator {

	private Double result;

	private String text;
	private int pos;

	/** Vom Benutzer übernommenes Ergebnis, oder null. */
	public Double getResult() {
		return result;
	}

	/** Setzt das übernommene Ergebnis (null bei Abbruch). */
	public void setResult(Double result) {
		this.result = result;
	}

	/**
	 * Rechnet den Ausdruck aus, z.B. "(1200 + 300) * 2 / 3".
	 * @throws IllegalArgumentException bei einem ungültigen Ausdruck oder Division durch 0
	 */
	public double evaluate(String expression) {
		text = expression.replaceAll("\\s+", "");
		pos = 0;
		double value = sum();
		if (pos < text.length() || Double.isInfinite(value) || Double.isNaN(value)) {
			throw new IllegalArgumentException("Ungültiger Ausdruck: " + expression);
		}
		return value;
	}

	private double sum() {
		double value = product();
		while (pos < text.length() && (peek() == '+' || peek() == '-')) {
			value = text.charAt(pos++) == '+' ? value + product() : value - product();
		}
		return value;
	}

	private double product() {
		double value = factor();
		while (pos < text.length() && (peek() == '*' || peek() == '/')) {
			value = text.charAt(pos++) == '*' ? value * factor() : value / factor();
		}
		return value;
	}

	private double factor() {
		if (pos < text.length() && peek() == '-') {
			pos++;
			return -factor();
		}
		if (pos < text.length() && peek() == '(') {
			pos++;
			double value = sum();
			if (pos >= text.length() || text.charAt(pos++) != ')') {
				throw new IllegalArgumentException("')' fehlt");
			}
			return value;
		}
		int start = pos;
		while (pos < text.length() && (Character.isDigit(peek()) || peek() == '.')) {
			pos++;
		}
		try {
			return Double.parseDouble(text.substring(start, pos));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Zahl erwartet an Stelle " + start, e);
		}
	}

	private char peek() {
		return text.charAt(pos);
	}
}
