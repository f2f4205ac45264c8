package ch.talterio.kursliste;

import ch.talterio.jastine.pub.tg.nat.Start;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Die Kursliste (Kurse der Wertschriften) im Datenbank-Verzeichnis ({@link Start#getDbDir()}):
 * die Datei kursliste.xml, z.B. {@code <kursliste version="2013.1" erzeugungsDatum="15.01.2014">…}.
 */
public class KurslisteService {

	public static final String FILE_NAME = "kursliste.xml";

	private static KurslisteService instance;

	public static synchronized KurslisteService getInstance() {
		if (instance == null) {
			instance = new KurslisteService();
		}
		return instance;
	}

	/** @return true, wenn eine lesbare Kursliste vorhanden ist */
	public boolean isAvailable() {
		return getKursliste() != null;
	}

	/** @return die Kursliste des Datenbank-Verzeichnisses oder null, wenn keine (lesbare) vorhanden ist */
	public Kursliste getKursliste() {
		if (Start.getDbDir() == null) {
			return null;
		}
		File file = new File(Start.getDbDir(), FILE_NAME);
		if (!file.isFile()) {
			return null;
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			return new Kursliste(root.getAttribute("version"), root.getAttribute("erzeugungsDatum"));
		} catch (Exception e) {
			return null;
		}
	}

	/** Kopfdaten einer Kursliste */
	public static class Kursliste {

		private final String version;
		private final String erzeugungsDatum;

		public Kursliste(String version, String erzeugungsDatum) {
			this.version = version;
			this.erzeugungsDatum = erzeugungsDatum;
		}

		/** Version ohne Datum */
		public String getVersionDateless() {
			return version;
		}

		/** Datum, an dem die Kursliste erstellt wurde */
		public String getErzeugungsDatum() {
			return erzeugungsDatum;
		}
	}
}
