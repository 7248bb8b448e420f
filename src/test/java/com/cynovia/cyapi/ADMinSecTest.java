/*
 * Checks that divInto spreads a time of whole minutes plus extra seconds over 20 slots that stay
 * within a second of each other and add up exactly to it.
 */
package com.cynovia.cyapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** A program's target time goes to the console as 20 slots of minutes and seconds. */
public class ADMinSecTest {

	@Test
	public void divIntoTwentyPartsAddsUpToTheTime() {
		for (int minutes : new int[] { 1, 30, 99 }) {
			List<ADMinSec> parts = ADMinSec.divInto(minutes, 5, 20);
			assertEquals(20, parts.size());
			int total = 0;
			for (ADMinSec p : parts) {
				assertTrue(p.second < 60 && p.minute <= 99);
				// parts differ by a second at most
				assertTrue(Math.abs(p.toSeconds() - (minutes * 60 + 5) / 20) <= 1);
				total += p.toSeconds();
			}
			assertEquals(minutes * 60 + 5, total);
		}
		// 30 minutes is 1800 s, and a twentieth of that is 90 s, shown as 01:30.
		assertEquals("01:30", ADMinSec.divInto(30, 0, 20).get(0).toString());
	}
}
