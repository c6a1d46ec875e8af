/*
 * Prints the two tab labels, then walks the window's view tree depth first and prints every
 * TextView that has an id, as its resource entry name and text. It asserts nothing, so it fails
 * only if the launch throws.
 */
package com.galravex.pacecount;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The README's example: starts MainActivity as the launcher would, brings it to resumed, and
 * prints what its screen shows. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// setup() takes the activity through create, start and resume.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ShadowTabHost tabs = Shadows.shadowOf((TabHost) activity.findViewById(android.R.id.tabhost));
		System.out.println("tabs: " + Shadows.shadowOf(tabs.getSpecByTag("tab01")).getIndicatorLabel()
				+ " | " + Shadows.shadowOf(tabs.getSpecByTag("tab02")).getIndicatorLabel());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Views with no id are skipped, since getResourceEntryName throws for one.
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText());
		}
		// A TextView is never a ViewGroup, so each view is either printed or descended into.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
