package com.gmail.qkzoo1978.placemark_manager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

/** Helpers the tests share. */
final class TestUtil {

	/** Runs the main looper, letting the app's worker threads post back, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The titles of the rows a list shows, once it shows the given number of rows. */
	static String rows(ListView list, int count) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(sb.length() > 0 ? "|" : "").append(list.getAdapter().getItem(i));
		}
		return sb.toString();
	}
}
