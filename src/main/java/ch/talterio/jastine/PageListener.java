package ch.talterio.jastine;

import ch.talterio.jastine.view.FormPage;

/** Wird vom AppContext über Seitenwechsel benachrichtigt: beginNavigation, hidePage (alte), showPage (neue). */
public interface PageListener {

	void beginNavigation(String pageId);

	void hidePage(FormPage page);

	void showPage(FormPage page);
}
