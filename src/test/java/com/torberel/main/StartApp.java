/*
 * Launches the app through Phone and prints its title, then every visible, non-empty TextView in
 * the content view in depth-first order, with clickable ones in brackets, giving a text picture of
 * the launcher screen.
 */
package com.torberel.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command's host: launches the app as the phone's launcher does and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity main = Phone.launch();
		System.out.println("== " + main.getTitle() + " ==");
		print(main.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	static void print(View view) {
		// Visibility is checked only on TextViews, so the children of a hidden group are still
		// visited.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			System.out.println((view.isClickable() ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
