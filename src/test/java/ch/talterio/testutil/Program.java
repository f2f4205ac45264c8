package ch.talterio.testutil;

import static org.junit.jupiter.api.Assertions.fail;

import ch.talterio.jastine.pub.tg.nat.Start;
import ch.talterio.jfw.actions.ActionFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Startet in einem Test das Programm wie der Benutzer (Start.main, ohne Update-Frage) mit eigenem
 * Benutzerverzeichnis und bedient es: Aktionen auslösen, auf Dialoge warten, Felder lesen.
 * Jede Testklasse läuft in einer eigenen JVM (surefire reuseForks=false).
 */
public final class Program {

	private Program() {
	}

	/** Startet das Programm; die "Neuerungen" werden beim Start nicht gezeigt. */
	public static Start start(String... args) throws Exception {
		File home = Files.createTempDirectory("fisc-user").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		File fiscDir = new File(home, ".Kanton TG" + File.separator + "Fisc2013");
		fiscDir.mkdirs();
		try (FileWriter out = new FileWriter(new File(fiscDir, "Fisc2013.properties"))) {
			// Backslashes become '/' because the backslash is the escape character in properties
			// files.
			out.write("news.showonstart=false\n_SaveDir=" + new File(home, "Steuern").getAbsolutePath().replace("\\", "/") + "\n");
		}
		String[] all = new String[args.length + 1];
		System.arraycopy(args, 0, all, 0, args.length);
		// "noupdatecheck" is always added last, after the caller's arguments.
		all[args.length] = "noupdatecheck";
		Start.main(all);
		// Twice, so events queued while the first batch ran are also processed.
		idle();
		idle();
		return Start.getInstance();
	}

	/** Wartet, bis der EDT alle anstehenden Ereignisse abgearbeitet hat. */
	public static void idle() throws Exception {
		// invokeAndWait with an empty task returns only after every event queued before it has
		// run.
		SwingUtilities.invokeAndWait(() -> { });
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		idle();
	}

	public static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				// invokeAndWait passes this on wrapped in an InvocationTargetException.
				throw new IllegalStateException(e);
			}
		});
		return result.get();
	}

	/** Löst die Aktion aus wie ein Klick im Menü (ohne zu warten: sie darf modale Dialoge öffnen). */
	public static void perform(Class<? extends Action> action) {
		perform(ActionFactory.get(action), null);
	}

	public static void perform(Action action, String command) {
		// invokeLater, so the test thread is not blocked by modal dialogs the action opens.
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(Start.getInstance().getMainFrame(),
				ActionEvent.ACTION_PERFORMED, command)));
	}

	/** Wartet auf den sichtbaren Dialog der Klasse. */
	public static <T extends Window> T waitFor(Class<T> type) throws Exception {
		// Up to 200 × 50 ms = 10 s.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					idle();
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		fail("kein " + type.getSimpleName() + " erschienen");
		return null;
	}

	/** Wartet, bis kein Dialog der Klasse mehr sichtbar ist. */
	public static void waitGone(Class<? extends Window> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			boolean showing = false;
			for (Window w : Window.getWindows()) {
				showing |= type.isInstance(w) && w.isShowing();
			}
			if (!showing) {
				idle();
				return;
			}
			Thread.sleep(50);
		}
		fail(type.getSimpleName() + " bleibt offen");
	}

	/** Liest ein Feld eines Objekts (z.B. ein Eingabefeld eines Dialogs). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// Walks up the superclass chain. A field in a subclass hides one of the same name further
		// up.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// in der Oberklasse suchen
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Alle Komponenten eines Typs unter dem Container. */
	public static <T> List<T> all(java.awt.Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth first, in component order. Callers that take the n-th match rely on this order.
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof java.awt.Container) {
				found.addAll(all((java.awt.Container) child, type));
			}
		}
		return found;
	}
}
