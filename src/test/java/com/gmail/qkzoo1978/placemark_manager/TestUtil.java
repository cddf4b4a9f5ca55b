package com.gmail.qkzoo1978.placemark_manager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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

	/** Taps an item of the activity's toolbar menu. */
	static void menu(Activity activity, int itemId) {
		((Toolbar) activity.findViewById(R.id.toolbarTop)).getMenu().performIdentifierAction(itemId, 0);
	}

	/** Stores a folder and returns its id. */
	static int folder(String name, int parentId) {
		return (int) new FolderDatabase(RuntimeEnvironment.getApplication()).addFolder(new Folder(0, name, "", parentId));
	}

	/** Stores a placemark with a name, folder and coordinates ("" for none) and returns its id. */
	static int placemark(String name, int parentId, String latitude, String longitude) {
		Placemark placemark = new Placemark();
		placemark.setName(name);
		placemark.setParentId(parentId);
		placemark.setLatitude(latitude);
		placemark.setLongitude(longitude);
		return new PlacemarkDatabase(RuntimeEnvironment.getApplication()).addPlacemark(placemark).intValue();
	}

	/** The first view in the tree, itself included, that passes the test, or null. */
	static View find(View view, Predicate<View> test) {
		for (int i = 0; !test.test(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return test.test(view) ? view : null;
	}

	/** The next activity of the given class that the screen started, skipping others. */
	static Intent started(Activity screen, Class<?> cls) {
		Intent intent;
		do {
			intent = shadowOf(screen).getNextStartedActivity();
		} while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(cls.getName())));
		assertTrue("no " + cls.getSimpleName() + " started", intent != null);
		return intent;
	}
}
