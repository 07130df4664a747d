// Stand-in for the Google Analytics service, which isn't here: it logs each call with android.util.Log.
package com.solsatra.android.ANMP.GloftFMHM.utils;

import android.util.Log;

public class GoogleAnalyticsTracker
{
	static final String TAG = "GoogleAnalyticsTracker";

	public static void trackEvent(String category, String action, String label)
	{
		Log.i(TAG, "event " + category + " / " + action + " / " + label);
	}

	public static void stopTimingTracking(String category, long time, String name, String label)
	{
		Log.i(TAG, "timing " + category + " / " + name + " = " + time + " / " + label);
	}
}
