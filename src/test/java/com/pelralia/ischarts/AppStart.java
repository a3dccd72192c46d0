package com.pelralia.ischarts;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start under its host, Robolectric: the splash, Help at the first start (its Done
 * pressed as a user would), then the home screen. Prints each screen and its texts. Run with the
 * README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Host host = new Host(System.out);
		Activity screen = host.start();
		if (screen instanceof HelpActivity) {
			screen.findViewById(R.id.done_button).performClick();
		}
		host.runUntil(LookupActivity.class);
		host.settle();
	}
}
