/*
 * Stand-in for the ad SDK's listener interface: the four callbacks that the main activity
 * implements. See README.md.
 */
package com.admob.android.ads;

public interface AdListener
{
	void onReceiveAd(AdView adView);

	void onFailedToReceiveAd(AdView adView);

	void onReceiveRefreshedAd(AdView adView);

	void onFailedToReceiveRefreshedAd(AdView adView);
}
