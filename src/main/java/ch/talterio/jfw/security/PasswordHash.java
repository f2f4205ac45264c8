package ch.talterio.jfw.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256-Hash eines Passworts, wie er in der Datei gespeichert und beim
 * Öffnen verglichen wird.
 */
public class PasswordHash {

	private byte[] hash;

	/**
	 * Berechnet den Hash des Passworts; false (und kein Hash), wenn das
	 * Passwort leer ist.
	 */
	public boolean compute(String password) {
		hash = null;
		if (password == null || password.isEmpty()) {
			return false;
		}
		try {
			hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	public byte[] getHash() {
		return hash;
	}
}
