/*
 * Holds one static view group that the banner and full-screen ad code add their views to; it stays
 * null until SetContainer runs.
 */
package com.solsatra.android.ANMP.GloftFMHM.GLUtils;

import android.view.ViewGroup;

/**
 * Holds the view group that the ad views are added to.
 */
public class TopLayer
{
	private static ViewGroup container;

	public static void SetContainer(ViewGroup group)
	{
		container = group;
	}

	public static ViewGroup GetContainer()
	{
		return container;
	}
}
