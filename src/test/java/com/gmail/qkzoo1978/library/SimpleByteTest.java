/*
 * Checks that SimpleByte's text form divides a byte count by the largest power-of-1024 unit that
 * does not exceed it and appends that unit's label.
 */
package com.gmail.qkzoo1978.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimpleByteTest {

	@Test
	public void toStringPicksTheLargestUnitNotAboveTheSize() {
		long k = 1024;
		// Below 1024 the count stays in bytes and is printed as a whole number, without a decimal
		// part.
		assertEquals("1023 b", new SimpleByte(k - 1).toString());
		assertEquals("1.5 kb", new SimpleByte(k + k / 2).toString());
		// 1048575 bytes is one byte short of a megabyte, so it stays in kilobytes: 1048575 / 1024
		// = 1023.9990234375.
		assertEquals("1023.9990234375 kb", new SimpleByte(k * k - 1).toString());
		assertEquals("2.0 mb", new SimpleByte(2 * k * k).toString());
		assertEquals("1.0 gb", new SimpleByte(k * k * k).toString());
		assertEquals("3.0 tb", new SimpleByte(3 * k * k * k * k).toString());
	}
}
