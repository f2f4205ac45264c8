package ch.talterio.common.data;

/** Weitere Angaben der Personalien-Seite. */
public interface FurtherInfoPage {

	/** Ergänzungsleistungen der Ehefrau: 1 ja, 2 nein, 0 keine Angabe. */
	int getSpouseSupplementaryBenefit();
}
