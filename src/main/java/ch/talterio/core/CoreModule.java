package ch.talterio.core;

import ch.talterio.core.xml.XmlResources;
import ch.talterio.jfw.ResourceManager;

/** Kernmodul: meldet seine Ressourcen (XML-Schemas und Stylesheets) beim ResourceManager an. */
public class CoreModule implements Runnable {

	@Override
	public void run() {
		ResourceManager.getInstance().addResources(XmlResources.class);
	}
}
