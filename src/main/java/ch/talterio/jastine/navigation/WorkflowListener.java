package ch.talterio.jastine.navigation;

/** Ablaufsteuerung der Anwendung: erhält jeden Sprung des Navigators (Quelle, Ziel) und führt ihn aus. */
public interface WorkflowListener {

	void onJump(NavTarget source, NavTarget target);
}
