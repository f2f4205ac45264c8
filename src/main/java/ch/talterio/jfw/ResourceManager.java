package ch.talterio.jfw;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sucht Ressourcen (Bilder, PDFs, …) neben den registrierten Ankerklassen,
 * in der Reihenfolge der Registrierung, dann in /ch/talterio/jfw/images/.
 */
public class ResourceManager {

	private static final String IMAGES = "/ch/talterio/jfw/images/";

	private static ResourceManager instance;

	private final List<Class<?>> anchors = new ArrayList<>();

	public static synchronized ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	/** Registriert eine Ankerklasse, neben der Ressourcen liegen. */
	public synchronized void addResources(Class<?> anchor) {
		if (!anchors.contains(anchor)) {
			anchors.add(anchor);
		}
	}

	/** Registriert eine Klasse mit ersetzbaren Ressourcen (wie addResources). */
	public void addClasses(Class<?> anchor) {
		addResources(anchor);
	}

	/** URL der Ressource oder null, wenn sie nirgends liegt. */
	public synchronized URL getResource(String name) {
		for (Class<?> anchor : anchors) {
			URL url = anchor.getResource(name);
			if (url != null) {
				return url;
			}
		}
		return ResourceManager.class.getResource(IMAGES + name);
	}

	public URL getImage(String name) {
		return getResource(name);
	}

	public URL getImageUrl(String name) {
		return getResource(name);
	}
}
