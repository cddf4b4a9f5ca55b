package com.gmail.qkzoo1978.library;

/**
 * A time of day, hour 0-23 and minute 0-59, without a date.
 */
public class SimpleTime {

	private int hour;
	private int minute;

	public SimpleTime(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}
}
