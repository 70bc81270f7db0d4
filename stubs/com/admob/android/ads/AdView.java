/*
 * Stand-in for the AdMob banner view: the ad library is absent and ad services are not rebuilt.
 * A plain solid bar with the word "Ad"; it makes no network requests.
 */
package com.admob.android.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private int requestInterval;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(0xFF000000);
		setBackgroundColor(0xFFFFD54F);
		setHeight((int) (48 * context.getResources().getDisplayMetrics().density + 0.5f));
	}

	/** Seconds between ad requests; 0 stops them. No request is ever made here. */
	public void setRequestInterval(int seconds) {
		requestInterval = seconds;
	}
}
