package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads banner, which can't be had here. It shows nothing and loads
 * nothing: whether a screen asks for an ad stays decided by Singleton.show_ad().
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No ad service here: the banner takes no room. */
	public void loadAd(AdRequest request) {
		setVisibility(View.GONE);
	}
}
