// Stand-in for the MRAID banner renderer, which is not rebuilt here. It never holds a creative:
// nothing shows in it, so it is never visible nor expanded, and its other calls do nothing.
package com.solsatra.glads;

public class MRAIDBanner
{
	public static void OnControllerEvent(int type, double value)
	{}

	public static void setPositionAndAnchor(int x, int y, int anchor)
	{}

	public static void hideBanner()
	{}

	public static void closeExpandedBanner()
	{}

	public static void pause()
	{}

	public static void resume()
	{}

	public static boolean isBannerVisible()
	{
		return false;
	}

	public static boolean isExpanded()
	{
		return false;
	}
}
