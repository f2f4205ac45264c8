package ch.talterio.jfw.gui;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.tools.SystemTools;
import ch.talterio.jfw.ui.ActionButton;
import ch.talterio.jfw.ui.BasePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.UIResource;

/**
 * Wurzel aller Dialoge: Knopfleiste im Süden, {@link #showDialog()} liefert das Bit des Knopfes,
 * mit dem der Dialog geschlossen wurde (1 OK, 2 Abbrechen, 4 Übernehmen, 8 Weiter, 16 Zurück, 32 Hilfe).
 */
public class BaseDialog extends JDialog {

	public static final int OK = 1;
	public static final int CANCEL = 2;
	public static final int APPLY = 4;
	public static final int FORWARD = 8;
	public static final int BACK = 16;
	public static final int HELP = 32;

	/** Reihenfolge der Standardknöpfe in der Leiste und ihre Textschlüssel. */
	private static final int[] BITS = { BACK, FORWARD, OK, CANCEL, APPLY, HELP };
	private static final String[] KEYS = { "_buttonZurueck", "_buttonWeiter", "_buttonOk", "_buttonCancel",
			"_buttonApply", "_buttonHelp" };

	private final ActionButton[] buttons = new ActionButton[BITS.length];
	private final BasePanel southPanel = new BasePanel(new BorderLayout());
	private final BasePanel buttonPanel = new BasePanel(new FlowLayout(FlowLayout.RIGHT));
	private int buttonBits = 0;
	private int returnValue = CANCEL;
	/** Knopf, als den das Schliessen des Fensters (X, Escape) gilt; 0 = Fenster nicht so schliessbar. */
	private int closeOperation = CANCEL;

	public BaseDialog(Frame owner, String title, boolean modal) {
		super(owner, Messages.getInstance().getText(title), modal);
		init();
	}

	public BaseDialog(Dialog owner, String title, boolean modal) {
		super(owner, Messages.getInstance().getText(title), modal);
		init();
	}

	public BaseDialog(Window owner, String title, boolean modal) {
		super(owner, Messages.getInstance().getText(title),
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		init();
	}

	private void init() {
		for (int i = 0; i < BITS.length; i++) {
			final int bit = BITS[i];
			buttons[i] = new DialogButton(KEYS[i]);
			buttons[i].addActionListener(e -> buttonPressed(bit));
		}
		southPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
		southPanel.add(buttonPanel, BorderLayout.CENTER);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		setNoInnerBorder(false);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (closeOperation != 0) {
					buttonPressed(closeOperation);
				}
			}
		});
		getRootPane().registerKeyboardAction(e -> {
			if (closeOperation != 0) {
				buttonPressed(closeOperation);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		getRootPane().registerKeyboardAction(e -> {
			if ((buttonBits & HELP) != 0) {
				buttonPressed(HELP);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/** Zeigt die Standardknöpfe der gesetzten Bits (nach allfälligen eigenen Knöpfen der Leiste). */
	public void setButtons(int bits) {
		buttonBits = bits;
		for (int i = 0; i < BITS.length; i++) {
			buttonPanel.remove(buttons[i]);
			if ((bits & BITS[i]) != 0) {
				buttonPanel.add(buttons[i]);
			}
		}
		buttonPanel.revalidate();
	}

	/** Bits der angezeigten Standardknöpfe. */
	protected int getButtons() {
		return buttonBits;
	}

	/** Der Standardknopf zum Bit (auch wenn er nicht angezeigt ist). */
	protected ActionButton getButton(int bit) {
		for (int i = 0; i < BITS.length; i++) {
			if (BITS[i] == bit) {
				return buttons[i];
			}
		}
		return null;
	}

	public ActionButton getCancelButton() {
		return getButton(CANCEL);
	}

	public ActionButton getForwardButton() {
		return getButton(FORWARD);
	}

	public ActionButton getBackButton() {
		return getButton(BACK);
	}

	/** Ausrichtung der Knöpfe (FlowLayout.LEFT/CENTER/RIGHT). */
	public void setButtonAlignment(int alignment) {
		((FlowLayout) buttonPanel.getLayout()).setAlignment(alignment);
		buttonPanel.revalidate();
	}

	public BasePanel getSouthPanel() {
		return southPanel;
	}

	public BasePanel getButtonPanel() {
		return buttonPanel;
	}

	/** Ohne inneren Rand liegt der Inhalt bündig am Fensterrand (z.B. Kopf eines Assistenten). */
	public void setNoInnerBorder(boolean noBorder) {
		((JComponent) getContentPane()).setBorder(noBorder ? null : new EmptyBorder(6, 6, 0, 6));
	}

	public void setCloseOperation(int bit) {
		closeOperation = bit;
	}

	public void setReturnValue(int value) {
		returnValue = value;
	}

	/**
	 * Zeigt den Dialog (zentriert über dem Besitzer) und liefert, wenn er modal ist, nach dem Schliessen
	 * das Bit des Knopfes, mit dem er geschlossen wurde.
	 */
	public int showDialog() {
		returnValue = CANCEL;
		if (getWidth() == 0 || getHeight() == 0) {
			pack();
		}
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return returnValue;
	}

	/** Vor dem Berechnen der Grösse: Schriften in der Schriftgrösse der Dialoge (Optionen). */
	@Override
	public void pack() {
		zoomFonts(this);
		super.pack();
	}

	/** Vor der ersten Anzeige, auch ohne pack(): Schriften in der Schriftgrösse der Dialoge. */
	@Override
	public void addNotify() {
		super.addNotify();
		zoomFonts(this);
	}

	/** Vergrössert die Schriften des Look and Feel (noch nicht vergrösserte) um SystemTools.getDialogZoom(). */
	private static void zoomFonts(Component c) {
		float zoom = (float) SystemTools.getDialogZoom();
		if (zoom == 1f) {
			return;
		}
		if (c.getFont() instanceof UIResource) {
			c.setFont(c.getFont().deriveFont(c.getFont().getSize2D() * zoom));
		}
		if (c instanceof JComponent && ((JComponent) c).getBorder() instanceof TitledBorder) {
			TitledBorder border = (TitledBorder) ((JComponent) c).getBorder();
			if (border.getTitleFont() instanceof UIResource) {
				border.setTitleFont(border.getTitleFont().deriveFont(border.getTitleFont().getSize2D() * zoom));
			}
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				zoomFonts(child);
			}
		}
	}

	public void close() {
		dispose();
	}

	/** @return true, wenn der Dialog mit Abbrechen geschlossen werden darf */
	public boolean onCancel() {
		return true;
	}

	/**
	 * Behandelt einen Knopf der Leiste: Abbrechen fragt {@link #onCancel()}; der Dialog schliesst mit dem Bit.
	 *
	 * @return true, wenn der Dialog geschlossen wurde
	 */
	protected boolean buttonPressed(int bit) {
		if (bit == CANCEL && !onCancel()) {
			return false;
		}
		setReturnValue(bit);
		close();
		return true;
	}

	/** Knopf, dessen Text auch später als Schlüssel gesetzt werden kann. */
	private static class DialogButton extends ActionButton {
		DialogButton(String key) {
			super(key);
		}

		@Override
		public void setText(String keyOrText) {
			super.setText(Messages.getInstance().getText(keyOrText));
		}
	}
}
