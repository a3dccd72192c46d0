/*
 * Gives indicator spinner 0 of the given SettingsActivity touch focus, then scrolls the ScrollView
 * so that spinner's top edge is at the top.
 */
package com.pelralia.ischarts;

import android.widget.ScrollView;

class ScrollToIndicatorRunnable implements Runnable {
	final ScrollView sv;
	final SettingsActivity outer;
	ScrollToIndicatorRunnable(SettingsActivity outer, ScrollView view) {
		this.outer=outer;
		sv=view;
	}
	@Override
	public void run() {
		outer.indicator_spinner[0].requestFocusFromTouch();
		sv.scrollTo(0, outer.indicator_spinner[0].getTop());
	}}
