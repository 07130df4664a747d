/*
 * Tells the native side that a full-screen ad is showing, then starts its display tracking.
 */
package com.solsatra.glads;

class FullScreenShownTask implements Runnable
{
	public void run()
	{
		GLAds.nativeFullScreenAdWillDisplayCallback();
		GLAds.trackAdDisplayStart(182345);
	}
}
