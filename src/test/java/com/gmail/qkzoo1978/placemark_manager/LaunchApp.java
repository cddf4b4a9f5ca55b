/*
 * Finds the package's launcher activity through the package manager and starts it with the
 * launcher intent. It waits for the main list to get an adapter, then prints the toolbar title,
 * the list rows, the shown dialogs and any activity the screen asked to start. Finally it renders
 * the decor view into a PNG file.
 */
package com.gmail.qkzoo1978.placemark_manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start: opens the app under Robolectric as the launcher does, prints what its first
 * screen shows and saves a screenshot of it to target/screenshot-main.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		// Limiting the query to this package leaves only the app's own launcher entries; the first
		// one found is used.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		String name = found.get(0).activityInfo.name;
		// Setting the component makes the intent name the same class that is built below.
		launch.setClassName(RuntimeEnvironment.getApplication(), name);
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), launch).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.mainListView);
		// The adapter may be set after setup returns, so rows are read only once it exists.
		TestUtil.waitFor(() -> list.getAdapter() != null);

		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbarTop);
		System.out.println("Launcher activity: " + name);
		System.out.println("Toolbar title: " + toolbar.getTitle());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("Row " + i + ": " + list.getAdapter().getItem(i));
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
		}
		// Null when the first screen started nothing else.
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("Asks for: " + (next == null ? "nothing" : next.getComponent().getClassName()));

		View root = activity.getWindow().getDecorView();
		// Native graphics mode makes draw produce real pixels; the bitmap takes the size of the
		// laid-out decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screenshot-main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot-main.png");
	}
}
