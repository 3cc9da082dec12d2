/*
 * Stand-in for the ad library's AdView (an ad service, not rebuilt here): a plain banner that
 * fetches nothing and shows a word in place of an ad once a request is loaded.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// Shows fixed text at once and fetches nothing, unlike the ad library's AdView, whose
		// loadAd requests an ad over the network and shows it when it arrives.
		setText(request.testing ? "Test ad" : "Ad");
	}
}
