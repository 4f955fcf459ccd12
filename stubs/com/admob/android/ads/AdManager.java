/*
 * Stand-in for the ad SDK's AdManager, which this build cannot have: it only keeps the
 * publisher id. Ads are not rebuilt here; see README.md.
 */
package com.admob.android.ads;

public class AdManager
{
	private static String _publisherId;

	public static void setPublisherId(String publisherId)
	{
		_publisherId = publisherId;
	}
}
