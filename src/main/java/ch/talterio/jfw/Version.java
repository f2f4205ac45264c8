/*
 * Parses a dotted version text into integer parts and orders versions part by part, treating
 * missing trailing parts as 0. equals and hashCode agree with that ordering, so "2.0" and "2.0.0"
 * are equal. toString returns the trimmed text.
 */
package ch.talterio.jfw;

import java.util.Arrays;

/**
 * Eine Versionsnummer wie "2.0.0", nach ihren Zahlen vergleichbar (fehlende Stellen gelten als 0).
 */
public class Version implements Comparable<Version> {

	private final String text;
	private final int[] parts;

	public Version(String text) {
		this.text = text.trim();
		String[] items = this.text.split("\\.");
		parts = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			// A segment that is not a number, such as the "x" in "1.x", makes the constructor
			// throw NumberFormatException.
			parts[i] = Integer.parseInt(items[i]);
		}
	}

	@Override
	public int compareTo(Version other) {
		int length = Math.max(parts.length, other.parts.length);
		for (int i = 0; i < length; i++) {
			// Compares numerically, not as text. For example, "1.10" is greater than "1.9" because
			// 10 > 9. "2" against "2.0.1" is decided at index 2, where 0 is compared with 1.
			int diff = Integer.compare(part(i), other.part(i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private int part(int index) {
		return index < parts.length ? parts[index] : 0;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Version && compareTo((Version) other) == 0;
	}

	@Override
	public int hashCode() {
		// ohne abschliessende Nullen, damit "2.0" und "2.0.0" gleich sind
		int length = parts.length;
		while (length > 0 && parts[length - 1] == 0) {
			length--;
		}
		return Arrays.hashCode(Arrays.copyOf(parts, length));
	}

	@Override
	public String toString() {
		return text;
	}
}
