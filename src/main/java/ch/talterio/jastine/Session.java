package ch.talterio.jastine;

/** Sitzung mit der geöffneten Erklärung: Steuerperiode, steuerpflichtige Person, letzte Aktivität. */
public class Session {

	private final AppContext context;
	private long lastAccess = System.currentTimeMillis();

	Session(AppContext context) {
		this.context = context;
	}

	public Period getPeriod() {
		return new Period();
	}

	/** Steuerjahr der Erklärung. */
	public int getYear() {
		return context.getDataModel().getYear();
	}

	/** Meldet Aktivität in der Sitzung. */
	public void touch() {
		lastAccess = System.currentTimeMillis();
	}

	public long getLastAccess() {
		return lastAccess;
	}

	/** Steuerperiode der Sitzung. */
	public class Period {

		public int getYear() {
			return Session.this.getYear();
		}

		public Person getPerson() {
			return new Person();
		}
	}

	/** Die steuerpflichtige Person der Erklärung. */
	public class Person {

		/** Registernummer (MDT_CRegNr), "" solange keine erfasst ist (die Kennung dient als Sprungquelle). */
		public String getId() {
			String id = context.getDataModel().get("StaticElements").get("MDT_CRegNr").getText();
			return id == null ? "" : id;
		}
	}
}
