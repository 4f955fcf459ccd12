/*
 * Stand-in for the ad SDK's banner view. Ads are not rebuilt: it shows a plain banner, a solid
 * box with the word "Ad", and tells its listener that an ad was received. See README.md.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 204, 0));
		setTextColor(Color.BLACK);
	}

	public void setAdListener(AdListener listener)
	{
		listener.onReceiveAd(this);
	}
}
