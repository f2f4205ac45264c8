package ch.talterio.jastine.pub;

import java.util.HashSet;
import java.util.Set;

/** Meldet die Module des Programms an: jedes wird einmal erzeugt und richtet sich ein (run). */
public final class PublishSetup {

	private static final Set<Class<?>> modules = new HashSet<>();

	private PublishSetup() {
	}

	public static synchronized void register(Class<? extends Runnable> module) {
		if (modules.add(module)) {
			try {
				module.getDeclaredConstructor().newInstance().run();
			} catch (ReflectiveOperationException e) {
				modules.remove(module);
				throw new IllegalStateException("Modul " + module.getName() + " nicht erzeugbar", e);
			}
		}
	}
}
