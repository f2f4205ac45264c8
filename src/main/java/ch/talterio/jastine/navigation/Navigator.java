package ch.talterio.jastine.navigation;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.DeclarationEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Führt Sprünge aus (über die Ablaufsteuerung, sonst direkt) und geht mit Weiter/Zurück
 * durch die Navigationssequenz: zuerst die Seiten des Formulars, dann das nächste aktive Formular.
 */
public class Navigator {

	private final AppContext context;
	private WorkflowListener workflow;

	public Navigator(AppContext context) {
		this.context = context;
	}

	public void setWorkflow(WorkflowListener workflow) {
		this.workflow = workflow;
	}

	/** Springt von from (darf null sein) nach to. */
	public void navigate(NavTarget from, NavTarget to) {
		if (workflow != null) {
			workflow.onJump(from, to);
		} else if (to != null) {
			context.showForm(to.getFormId(), to.getRowIndex());
		}
	}

	/** Eine Seite vor (1) oder zurück (-1); am Ende der Sequenz geschieht nichts. */
	public void step(int direction) {
		DeclarationEntry entry = context.getCurrentEntry();
		if (entry == null) {
			return;
		}
		int page = entry.getStage() + direction;
		DeclarationEntry target = entry;
		if (page < 1 || page > entry.getFormType().getPageCount()) {
			target = neighbour(entry, direction);
			if (target == null) {
				return;
			}
			page = direction > 0 ? 1 : target.getFormType().getPageCount();
		}
		navigate(new NavTarget(1, entry.getName(), entry.getStage()), new NavTarget(1, target.getName(), page));
	}

	/** Nächstes bzw. vorheriges aktives Formular der Sequenz, null wenn es keines gibt. */
	private DeclarationEntry neighbour(DeclarationEntry entry, int direction) {
		List<DeclarationEntry> sequence = new ArrayList<>();
		for (Iterator<DeclarationEntry> i = context.getStructure().getEntries(context.getNavigationSequence()); i.hasNext();) {
			sequence.add(i.next());
		}
		int index = sequence.indexOf(entry);
		if (index < 0 && direction < 0) {
			return null;
		}
		for (int i = index + direction; i >= 0 && i < sequence.size(); i += direction) {
			DeclarationEntry candidate = sequence.get(i);
			if (candidate.isActive() && candidate.getFormType().getPageCount() > 0) {
				return candidate;
			}
		}
		return null;
	}
}
