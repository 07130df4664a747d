// Stand-in for the MRAID full-screen renderer, which is not rebuilt here. It never holds a
// creative: nothing shows in it, so it is never in a full-screen ad, and its other calls do nothing.
package com.solsatra.glads;

public class MRAIDFullScreen
{
	public static void OnControllerEvent(int type, double value)
	{}

	public static void closeFullScreenAd()
	{}

	public static void pause()
	{}

	public static void resume()
	{}

	public static boolean isInFullScreenAd()
	{
		return false;
	}
}
