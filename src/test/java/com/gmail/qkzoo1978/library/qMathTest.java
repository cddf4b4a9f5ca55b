/*
 * Exercises qMath's static helpers with known values: whole-string number parsing, great-circle
 * distance, decimal rounding, unit conversions, and whether a moment's time of day falls inside a
 * SimpleTime window. The window tests run through a helper that builds a Date on one fixed day, so
 * only hour and minute vary.
 */
package com.gmail.qkzoo1978.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

public class qMathTest {

	@Test
	public void isNumericNeedsTheWholeString() {
		assertTrue(qMath.isNumeric("-122.0841"));
		// A numeric prefix is not enough; the whole string has to parse, and the empty string is
		// rejected.
		assertFalse(qMath.isNumeric("12abc"));
		assertFalse(qMath.isNumeric(""));
		assertFalse(qMath.isNumeric("abc"));
	}

	@Test
	public void haversineRoundAndUnits() {
		// One degree of longitude on the equator is about 111.195 km; at latitude 60 the same step
		// shrinks by cos 60 = 0.5 to about 55.597 km.
		assertEquals(111.195, qMath.haversine(0.0, 0.0, 0.0, 1.0), 0.001);
		assertEquals(55.597, qMath.haversine(60.0, 0.0, 60.0, 1.0), 0.001);
		assertEquals(3.14, qMath.round(3.14159, 2), 0);
		// A half rounds upward: 2.5 at zero places gives 3.0.
		assertEquals(3.0, qMath.round(2.5, 0), 0);
		assertEquals(6.214, qMath.kmToStatuteMiles(10.0), 1e-9);
		assertEquals(1.0, qMath.kmToNauticalMiles(1.852), 1e-6);
		assertEquals(1.609, qMath.convertMilesToKilometers(1), 1e-9);
		assertEquals(0.621, qMath.convertKilometersToMiles(1), 1e-9);
		assertEquals(0.621, qMath.convertMetersToMiles(1000), 1e-9);
		assertEquals(1609.344, qMath.convertMilesToMeters(1), 1e-9);
		assertEquals(1.5, qMath.convertMetersToKilometers(1500), 1e-9);
	}

	@SuppressWarnings("deprecation")
	private static boolean between(int hour, int minute, SimpleTime start, SimpleTime end) {
		// The deprecated Date constructor builds a local time, so the hour and minute passed in
		// are the ones qMath compares.
		return qMath.betweenTwoSimpleTimes(new Date(120, 0, 1, hour, minute), start, end);
	}

	@Test
	public void betweenTwoSimpleTimesPlainAndPastMidnight() {
		SimpleTime nine = new SimpleTime(9, 0), fiveThirty = new SimpleTime(17, 30);
		// Both ends of the window count as inside: 9:00 and 17:30 are accepted, and 8:59 and 17:31
		// are not.
		assertTrue(between(9, 0, nine, fiveThirty) && between(17, 30, nine, fiveThirty) && between(12, 0, nine, fiveThirty));
		assertFalse(between(8, 59, nine, fiveThirty) || between(17, 31, nine, fiveThirty) || between(23, 0, nine, fiveThirty));

		SimpleTime ten = new SimpleTime(22, 0), six = new SimpleTime(6, 0);
		// When the start is later than the end, the window wraps past midnight: 23:15, 0:00 and
		// 5:59 fall inside 22:00 to 6:00, while noon, 21:59 and 6:01 do not.
		assertTrue(between(23, 15, ten, six) && between(0, 0, ten, six) && between(5, 59, ten, six));
		assertFalse(between(12, 0, ten, six) || between(21, 59, ten, six) || between(6, 1, ten, six));
	}
}
