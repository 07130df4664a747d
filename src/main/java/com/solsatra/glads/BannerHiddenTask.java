/*
 * Tells the native side that no banner will show, passing the current adDisplayState as the
 * reason.
 */
package com.solsatra.glads;

class BannerHiddenTask implements Runnable
{
	public void run()
	{
		GLAds.nativeBannerWillNotDisplayCallback(GLAds.adDisplayState);
	}
}
