/*
 * Reports an unsupported-device event to analytics under the Installer category, labelled with the
 * device model that TrackingInfo holds.
 */
package com.solsatra.android.ANMP.GloftFMHM.installer.utils;

import com.solsatra.android.ANMP.GloftFMHM.utils.GoogleAnalyticsTracker;
import com.solsatra.android.ANMP.GloftFMHM.utils.TrackingInfo;

/**
 * The installer's analytics events.
 */
public class Tracker
{
	public static void UnsupportedDeviceTracker()
	{
		GoogleAnalyticsTracker.trackEvent("Installer", "Unsupported Device", TrackingInfo.label);
	}
}
