/*
 * Posts the full-screen check for one location with the device identifiers and the interstitial
 * timeout. The game receives 1 only when the trimmed answer is exactly "1"; no answer, or any
 * other text, gives 0.
 */
package com.solsatra.glads;

/**
 * Asks the ad server whether a full-screen ad waits at a location and tells the game (1 or 0).
 */
class AdAvailabilityTask extends Thread
{
	private final String location;

	AdAvailabilityTask(String location)
	{
		this.location = location;
	}

	public void run()
	{
		String res = GLAds.postRequest(GLAds.glAdsBaseUrl + GLAds.checkFullScreenQuery.replace("LOCATION", location), GLAds.getGameDeviceIdentifiers(), GLAds.interstitialTimeout);
		GLAds.nativeNotifyAdAvailable(location, res != null && res.trim().equals("1") ? 1 : 0);
	}
}
