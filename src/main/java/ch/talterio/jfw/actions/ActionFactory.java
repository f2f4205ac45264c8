/*
 * Creates Action instances by reflection, private constructors included, and caches one instance
 * per class and argument list. create builds the key, reuses a cached action or creates one
 * through instantiate. instantiate picks a constructor through accepts, or falls back to a single
 * String parameter. Because create is synchronized and Java locks are reentrant, a constructor
 * that calls create again on the same thread can proceed.
 */
package ch.talterio.jfw.actions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

/**
 * Erzeugt die Aktionen (auch über private Konstruktoren) und hält je Klasse und
 * Argumentwerte genau eine Instanz.
 */
public final class ActionFactory {

	private static final Map<List<Object>, Action> cache = new HashMap<>();

	private ActionFactory() {
	}

	/** Die eine Instanz der Klasse (Konstruktor ohne Argumente). */
	public static <T extends Action> T get(Class<T> cls) {
		return create(cls);
	}

	/** Die eine Instanz der Klasse zu diesen Argumentwerten. */
	public static synchronized <T extends Action> T create(Class<T> cls, Object... args) {
		// For example, create(cls, 3) gives the key [cls, 3]. Lists compare their elements with
		// equals, so equal argument values share one instance.
		List<Object> key = new ArrayList<>();
		key.add(cls);
		key.addAll(Arrays.asList(args));
		Action action = cache.get(key);
		if (action == null) {
			// kein computeIfAbsent: Konstruktoren holen selbst Aktionen (DelegatingAction)
			action = instantiate(cls, args);
			cache.put(key, action);
		}
		return cls.cast(action);
	}

	private static <T> T instantiate(Class<T> cls, Object[] args) {
		try {
			Constructor<?> stringCtor = null;
			// The first constructor that accepts the arguments is used, in the order returned by
			// getDeclaredConstructors.
			for (Constructor<?> c : cls.getDeclaredConstructors()) {
				Class<?>[] types = c.getParameterTypes();
				if (accepts(types, args)) {
					c.setAccessible(true);
					return cls.cast(c.newInstance(args));
				}
				if (types.length == 1 && types[0] == String.class) {
					stringCtor = c;
				}
			}
			// z.B. PageAction(String) mit einer Integer-Seitennummer
			if (args.length == 1 && stringCtor != null) {
				stringCtor.setAccessible(true);
				// The single argument becomes its text, so 3 becomes "3" and null becomes "null".
				return cls.cast(stringCtor.newInstance(String.valueOf(args[0])));
			}
			throw new IllegalArgumentException("Kein passender Konstruktor: " + cls.getName() + Arrays.toString(args));
		} catch (InvocationTargetException e) {
			// Reports the exception thrown inside the constructor itself rather than the
			// reflection wrapper.
			throw new IllegalStateException("Aktion " + cls.getName() + " nicht erzeugbar", e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Aktion " + cls.getName() + " nicht erzeugbar", e);
		}
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// A null argument fits any non-primitive parameter. A boxed value never fits a
			// primitive parameter: an Integer does not match int, so such a call can only reach
			// the String fallback.
			if (args[i] == null ? types[i].isPrimitive() : !types[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
