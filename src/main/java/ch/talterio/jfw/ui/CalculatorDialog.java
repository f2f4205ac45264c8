package ch.talterio.jfw.ui;

import ch.talterio.jfw.tools.Calculator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.math.BigDecimal;

import javax.swing.JTextField;

/**
 * Rechner: Ziffern und + - * / bilden in der Anzeige einen Ausdruck, "=" rechnet ihn aus,
 * "C" löscht; "Übernehmen" (OK) legt das Ergebnis in den {@link Calculator}.
 */
public class CalculatorDialog extends AppDialog {

	private static final String[] KEYS = { "7", "8", "9", "/", "4", "5", "6", "*", "1", "2", "3", "-", "0", ".", "=", "+" };

	private final Calculator calculator;
	private final JTextField display = new JTextField(16);

	public CalculatorDialog(Window owner, Calculator calculator, boolean modal) {
		super(owner, "_dlgRechnerTitel", modal);
		this.calculator = calculator;
		display.setHorizontalAlignment(JTextField.RIGHT);

		BasePanel keys = new BasePanel(new GridLayout(4, 4, 4, 4));
		for (String key : KEYS) {
			ActionButton button = new ActionButton(key);
			button.setFocusable(false);
			button.addActionListener(e -> press(key));
			keys.add(button);
		}
		ActionButton clear = new ActionButton("C");
		clear.setFocusable(false);
		clear.addActionListener(e -> press("C"));

		BasePanel top = new BasePanel(new BorderLayout(4, 0));
		top.add(display, BorderLayout.CENTER);
		top.add(clear, BorderLayout.EAST);
		BasePanel panel = new BasePanel(new BorderLayout(0, 6));
		panel.add(top, BorderLayout.NORTH);
		panel.add(keys, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.CENTER);

		setButtons(OK | CANCEL);
		getButton(OK).setText("_buttonApply");
		getRootPane().setDefaultButton(getButton(OK));
		setResizable(false);
		pack();
	}

	private void press(String key) {
		if ("C".equals(key)) {
			display.setText("");
		} else if ("=".equals(key)) {
			Double value = evaluate();
			if (value != null) {
				display.setText(format(value));
			}
		} else {
			display.setText(display.getText() + key);
		}
		display.requestFocusInWindow();
	}

	/** Wert des Ausdrucks der Anzeige, null (mit Signalton) wenn er ungültig ist. */
	private Double evaluate() {
		try {
			return calculator.evaluate(display.getText());
		} catch (IllegalArgumentException e) {
			getToolkit().beep();
			return null;
		}
	}

	private static String format(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	/** Übernimmt das Ergebnis der Anzeige; bei einem ungültigen Ausdruck bleibt der Dialog offen. */
	@Override
	public boolean onOk() {
		Double value = evaluate();
		calculator.setResult(value);
		return value != null;
	}

	/** Abbrechen: nichts übernehmen. */
	@Override
	public boolean onCancel() {
		calculator.setResult(null);
		return true;
	}
}
