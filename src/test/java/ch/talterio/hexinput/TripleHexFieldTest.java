/*
 * Tests the three-segment hex input by inserting text straight into the Document of one segment
 * and reading the joined result from getValue, which puts a dash between the segments.
 */
package ch.talterio.hexinput;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** Eingabe des Upload-Passcodes: drei Hex-Segmente zu je vier Zeichen. */
class TripleHexFieldTest {

	/**
	 * Counts only JTextComponent children of the field, in component order, and fails the test if
	 * there are fewer than index + 1 of them.
	 */
	private static Document segment(TripleHexField field, int index) {
		int found = 0;
		for (java.awt.Component c : field.getComponents()) {
			if (c instanceof JTextComponent && found++ == index) {
				return ((JTextComponent) c).getDocument();
			}
		}
		throw new AssertionError("segment " + index);
	}

	@Test
	void pastedPasscodeIsSplitIntoSegmentsInCapitals() throws Exception {
		TripleHexField field = new TripleHexField();
		// A whole dashed value inserted into the first segment must be spread over all three
		// segments and turned into capitals.
		segment(field, 0).insertString(0, "37e1-896a-e23", null);
		assertEquals("37E1-896A-E23", field.getValue());
	}

	@Test
	void nonHexInputIsRefusedAndSegmentStopsAtFourSigns() throws Exception {
		TripleHexField field = new TripleHexField();
		// One non-hex sign rejects the whole insert, so every segment stays empty and getValue
		// yields only the two dashes.
		segment(field, 0).insertString(0, "12G4", null);
		assertEquals("--", field.getValue());
		segment(field, 2).insertString(0, "ABCD", null);
		// A fifth sign after four is refused, so the last segment keeps its four.
		segment(field, 2).insertString(4, "E", null);
		assertEquals("--ABCD", field.getValue());
	}
}
