package ch.talterio.jfw.thread;

/**
 * Hintergrund-Thread für lange Arbeiten (Drucken, Übermitteln); hält das
 * Programm beim Beenden nicht auf.
 */
public class WorkerThread extends Thread {

	public WorkerThread(Runnable task, String name) {
		super(task, name);
		setDaemon(true);
	}

	public WorkerThread(String name) {
		super(name);
		setDaemon(true);
	}
}
