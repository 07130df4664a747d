package com.solsatra.android.ANMP.GloftFMHM.utils;

import android.os.Build;

/**
 * What the installer's analytics events carry.
 */
public class TrackingInfo
{
	// The label of every installer event: this device's model.
	public static String label = Build.MODEL;
}
