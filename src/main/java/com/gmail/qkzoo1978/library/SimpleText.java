package com.gmail.qkzoo1978.library;

import android.widget.EditText;

public class SimpleText {

	/**
	 * The text repeated count times; "" for 0 or less.
	 */
	public static String repeat(String text, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(text);
		}
		return sb.toString();
	}

	/**
	 * True when the field holds nothing but blanks.
	 */
	public static boolean isEmpty(EditText editText) {
		return editText.getText().toString().trim().length() == 0;
	}
}
