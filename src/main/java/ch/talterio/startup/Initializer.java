/*
 * Runs Runnable classes on named background threads and lets a caller block until the threads
 * started so far have ended; the shared list holds threads started but not yet awaited.
 */
package ch.talterio.startup;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/** Startet Initialisierungen im Hintergrund; waitForInitialization wartet, bis alle fertig sind. */
public final class Initializer {

	private static final Logger logger = Logger.getLogger(Initializer.class);
	private static final List<Thread> running = new ArrayList<>();

	private Initializer() {
	}

	/**
	 * The class needs an accessible no-argument constructor; errors from creating or running it
	 * are only logged.
	 */
	public static synchronized void initialize(final Class<? extends Runnable> init) {
		Thread thread = new Thread(() -> {
			try {
				init.getDeclaredConstructor().newInstance().run();
			} catch (Exception e) {
				logger.error("Initialisierung " + init.getName() + " fehlgeschlagen", e);
			}
		}, init.getSimpleName());
		running.add(thread);
		thread.start();
	}

	public static void waitForInitialization() {
		List<Thread> threads;
		synchronized (Initializer.class) {
			// Copying and clearing under the lock lets new initializations start while this joins;
			// later threads wait for another call, and an interrupt stops waiting and restores the
			// flag.
			threads = new ArrayList<>(running);
			running.clear();
		}
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
