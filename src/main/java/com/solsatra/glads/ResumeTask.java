/*
 * Refetches offline creatives on its own thread, then has the native caches refresh banners and
 * full-screen ads.
 */
package com.solsatra.glads;

class ResumeTask extends Thread
{
	public void run()
	{
		GLAds.fetchOfflineBanners();
		GLAds.fetchOfflineFullScreens();
		GLAds.nativeCacheManagerRefreshBanners();
		GLAds.nativeCacheManagerRefreshFullScreens();
	}
}
