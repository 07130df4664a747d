/*
 * Runs on its own thread: first the init post, then both offline fetches. resumeEnabled is set
 * only after all of them.
 */
package com.solsatra.glads;

/**
 * Announces the game to the ad server, fetches the offline creatives, then allows resume().
 */
class InitTask extends Thread
{
	public void run()
	{
		GLAds.postRequest(GLAds.glAdsBaseUrl + GLAds.initQuery, GLAds.getGameDeviceIdentifiers(), -1);
		GLAds.fetchOfflineBanners();
		GLAds.fetchOfflineFullScreens();
		GLAds.resumeEnabled = true;
	}
}
