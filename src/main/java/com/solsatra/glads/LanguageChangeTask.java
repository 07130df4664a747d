/*
 * Refetches offline banners, then full-screen ads, on its own thread.
 */
package com.solsatra.glads;

class LanguageChangeTask extends Thread
{
	public void run()
	{
		GLAds.fetchOfflineBanners();
		GLAds.fetchOfflineFullScreens();
	}
}
