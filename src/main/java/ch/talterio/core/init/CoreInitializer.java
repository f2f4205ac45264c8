package ch.talterio.core.init;

import ch.talterio.jastine.model.ModelFactory;

/** Initialisierung des Kerns im Hintergrund: liest das Schema der Steuererklärung vorab ein. */
public class CoreInitializer implements Runnable {

	@Override
	public void run() {
		ModelFactory.getInstance().createModel();
	}
}
