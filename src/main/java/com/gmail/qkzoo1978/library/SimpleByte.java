/*
 * Holds a byte count and expresses it in binary units, each 1024 times the previous, as doubles or
 * as a short string. toString picks the largest unit not exceeding the count and divides by it.
 */
package com.gmail.qkzoo1978.library;

public class SimpleByte {

	// radix
	private final long BYTE_KILOBYTE = 1024;// byte to Kb
	private final long BYTE_MEGABYTE = BYTE_KILOBYTE * BYTE_KILOBYTE;// byte
																		// to
																		// Mb
	private final long BYTE_GIGABYTE = BYTE_MEGABYTE * BYTE_KILOBYTE;// byte
																		// to
																		// Gb
	private final long BYTE_TERABYTE = BYTE_GIGABYTE * BYTE_KILOBYTE;// byte
																		// to
																		// Tb

	// constructors
	public SimpleByte(final long bytes) {
		this.bytes = bytes;
	}

	long bytes = 0;

	// Setter
	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	// Getters
	public long getBytes() {
		return bytes;
	}

	public double toKilobytes() {
		return (double) this.bytes / BYTE_KILOBYTE;
	}

	public double toMegabytes() {
		return (double) this.bytes / (BYTE_MEGABYTE);
	}

	public double toGigabytes() {
		return (double) this.bytes / (BYTE_GIGABYTE);
	}

	public double toTerrabytes() {
		return (double) this.bytes / (BYTE_TERABYTE);
	}

	public String toString() {
		String mPost = "";
		// Example: 1536 bytes is below 1024*1024, so it prints 1536/1024 as 1.5 kb; counts below
		// 1024, negative ones included, print as whole bytes.
		if (bytes < BYTE_KILOBYTE) {
			mPost = String.valueOf(bytes) + " b";
		} else if (bytes < BYTE_MEGABYTE) {
			mPost = String.valueOf(toKilobytes()) + " kb";
		} else if (bytes < BYTE_GIGABYTE) {
			mPost = String.valueOf(toMegabytes()) + " mb";
		} else if (bytes < BYTE_TERABYTE) {
			mPost = String.valueOf(toGigabytes()) + " gb";
		} else if (bytes >= BYTE_TERABYTE) {
			mPost = String.valueOf(toTerrabytes()) + " tb";
		}

		return mPost;
	}

}
