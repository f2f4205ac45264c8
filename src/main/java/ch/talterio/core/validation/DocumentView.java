/*
 * Shows the errors of the last validation as a selectable list and leads the user to the form of
 * the chosen error. After each validation, ValidationManager calls stateChanged in the thread that
 * ran it. That method copies the errors under the manager's lock and passes the copy to the EDT.
 * There, setErrors refills the list and restores the previous selection by id. Choosing an entry
 * calls show. It navigates through Workflow to the table row, to the form page or, for errors
 * without a form type, to the check form. Afterwards it searches the current page for the field's
 * FormCell to scroll to it and focus its editor.
 */
package ch.talterio.core.validation;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.view.cell.FormCell;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.FormType;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.navigation.NavTarget;
import ch.talterio.jastine.pub.tg.nat.Workflow;
import ch.talterio.validation.core.ValidationError;
import ch.talterio.validation.core.Validator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Die Prüfliste (Seitenleiste): die Fehler der letzten Prüfung mit Formular/Seite und Meldung.
 * Wählt der Benutzer einen Fehler, zeigt sie dessen Formular und setzt den Fokus auf das Feld.
 */
public class DocumentView extends JPanel implements ChangeListener {

	private final ValidationManager manager;
	private final JLabel header = new JLabel();
	private final JList<ValidationError> list = new JList<ValidationError>();
	/** true, während die Liste neu gefüllt wird (keine Navigation) */
	private boolean updating = false;

	public DocumentView(ValidationManager manager) {
		super(new BorderLayout());
		this.manager = manager;
		header.setFont(header.getFont().deriveFont(Font.BOLD));
		header.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		add(header, BorderLayout.NORTH);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The default Renderer(2, 1) puts location and message side by side.
		list.setCellRenderer(new Renderer(2, 1));
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// updating keeps the selection restored by setErrors from navigating.
				// getValueIsAdjusting skips intermediate events while the mouse drags. A null
				// value occurs after clearSelection or after a refill without a match.
				if (!updating && !e.getValueIsAdjusting() && list.getSelectedValue() != null) {
					show(list.getSelectedValue());
				}
			}
		});
		add(list, BorderLayout.CENTER);
		// Starts empty, so the header reads "keine Fehler" before the first validation.
		setErrors(new ArrayList<ValidationError>());
		manager.addChangeListener(this);
	}

	/** Nach jeder Prüfung: die Fehler übernehmen (im Thread der Prüfung kopiert, im EDT angezeigt). */
	public void stateChanged(ChangeEvent e) {
		final List<ValidationError> errors = new ArrayList<ValidationError>();
		// validate runs the Validator inside synchronized(this) on the same manager, so this copy
		// cannot overlap a running validation.
		synchronized (manager) {
			for (ValidationError error : manager.getErrors()) {
				errors.add(error);
			}
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setErrors(errors);
			}
		});
	}

	private void setErrors(List<ValidationError> errors) {
		// Read before setListData, which replaces the list data and with it the selection.
		ValidationError selected = list.getSelectedValue();
		updating = true;
		list.setListData(errors.toArray(new ValidationError[errors.size()]));
		for (int i = 0; selected != null && i < errors.size(); i++) {
			// The selection is restored by id because the list now holds the new copy. If several
			// errors share the id, the last one stays selected. With no match, nothing is
			// selected.
			if (errors.get(i).getId() == selected.getId()) {
				list.setSelectedIndex(i);
			}
		}
		updating = false;
		header.setText(errors.isEmpty() ? "Prüfliste: keine Fehler"
				: "Prüfliste: " + errors.size() + " Fehler – zum Anzeigen anklicken");
		revalidate();
		repaint();
	}

	/** Anordnung der Einträge (JList.VERTICAL, VERTICAL_WRAP, HORIZONTAL_WRAP) */
	public void setOrientation(int orientation) {
		list.setLayoutOrientation(orientation);
	}

	/** Raster eines Eintrags: Ort und Meldung in columns Spalten (nebeneinander) bzw. rows Zeilen (untereinander) */
	public void setCellSize(int columns, int rows) {
		list.setCellRenderer(new Renderer(columns, rows));
	}

	/** Hebt die Auswahl auf. */
	public void resetSelection() {
		list.clearSelection();
	}

	/** Zeigt das Formular des Fehlers und setzt den Fokus auf sein Feld. */
	private void show(ValidationError error) {
		FormType type = typeOf(error);
		String code = error.getFormCode();
		if (type == null) {
			// Errors without a form type go to the check form; locationOf labels them
			// "Personalien".
			Workflow.getInstance().navigate(new NavTarget(0, Workflow.CHECK_FORM_CLASS));
			return;
		}
		if (type.getTable() != null) {
			// Table forms are addressed by row index, the others by the page getPage finds.
			Workflow.getInstance().navigate(new NavTarget(3, code, error.getRow()));
		} else {
			Workflow.getInstance().navigate(new NavTarget(1, code, getPage(type, error)));
		}
		final ValueElement element = error.getElement();
		// Deferred to a later EDT turn so the page shown by the navigation is current when it is
		// searched. If no cell holds the element, nothing is focused.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				FormCell cell = findCell(AppContext.getInstance().getCurrentPage(), element);
				if (cell != null) {
					cell.scrollRectToVisible(cell.getBounds(null));
					cell.getEditor().requestFocusInWindow();
				}
			}
		});
	}

	/** Formular des Fehlers, null bei den Personalien */
	private static FormType typeOf(ValidationError error) {
		String code = error.getFormCode();
		DataModel model = Validator.getInstance().getModel();
		// Also null when the structure does not know the code.
		return code == null || model == null ? null : model.getStructure().getFormType(code);
	}

	/** Seite des Formulars mit dem Feld (oder seiner Tabelle) */
	private static int getPage(FormType type, ValidationError error) {
		// Pages count from 1, and the first page listing the field name or its table name wins. A
		// field on page 3 only gives 3. An unknown field falls back to page 1.
		for (int page = 1; page <= type.getPageCount(); page++) {
			List<String> fields = type.getFields(page);
			if (fields.contains(error.getName()) || fields.contains(error.getTableName())) {
				return page;
			}
		}
		return 1;
	}

	private static FormCell findCell(Container container, ValueElement element) {
		if (container == null || element == null) {
			return null;
		}
		for (Component c : container.getComponents()) {
			// Compares the element by identity, searching depth-first, and returns the first
			// match.
			if (c instanceof FormCell && ((FormCell) c).getElement() == element) {
				return (FormCell) c;
			}
			FormCell cell = c instanceof Container ? findCell((Container) c, element) : null;
			if (cell != null) {
				return cell;
			}
		}
		return null;
	}

	/** Ort (Formular, Seite bzw. Zeile) eines Fehlers */
	private static String locationOf(ValidationError error) {
		FormType type = typeOf(error);
		if (type == null) {
			return "Personalien";
		}
		if (type.getTable() != null) {
			// Rows count from 0 but are shown from 1, so row 0 reads "Nr. 1".
			return type.getTitle() + " Nr. " + (error.getRow() + 1);
		}
		// The page suffix appears only for forms with more than one page.
		return type.getTitle() + (type.getPageCount() > 1 ? ", Seite " + getPage(type, error) : "");
	}

	/** Zeichnet einen Eintrag: Ort und Meldung im Raster von setCellSize */
	private static class Renderer extends JPanel implements ListCellRenderer<ValidationError> {

		private final JLabel location = new JLabel();
		private final JLabel message = new JLabel();

		/** columns > 1: Ort (feste Breite) und Meldung nebeneinander, sonst untereinander */
		Renderer(int columns, int rows) {
			// With columns > 1 this is a BorderLayout with an 8-pixel gap. Otherwise it is a
			// GridLayout with at least two rows, so setCellSize(1, 1) still yields two rows for
			// the two labels.
			super(columns > 1 ? new BorderLayout(8, 0) : new GridLayout(Math.max(rows, 2), 1));
			setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
			location.setFont(location.getFont().deriveFont(Font.BOLD));
			if (columns > 1) {
				// The fixed width of 250 lines up the messages of all entries.
				location.setPreferredSize(new Dimension(250, location.getPreferredSize().height));
			}
			// The null constraint serves GridLayout, which fills its cells in the order of adding.
			add(location, columns > 1 ? BorderLayout.WEST : null);
			add(message, columns > 1 ? BorderLayout.CENTER : null);
		}

		public Component getListCellRendererComponent(JList<? extends ValidationError> list, ValidationError error,
				int index, boolean selected, boolean focused) {
			location.setText(locationOf(error));
			message.setText(error.getMessage());
			setBackground(selected ? list.getSelectionBackground() : list.getBackground());
			for (JComponent label : new JComponent[] { location, message }) {
				label.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
			}
			// The same panel draws every entry, so texts and colours are set anew on each call.
			return this;
		}
	}
}
