/*
 * Posts a banner request for one location and picks the outcome from the answer. Attempt 0 may
 * retry once on the same thread; attempt 1 never retries.
 */
package com.solsatra.glads;

/**
 * Requests a banner: a cancelled request shows nothing, no answer is retried once, and an empty
 * answer or a second failure falls back to stored content.
 */
class BannerLoadTask implements Runnable
{
	private final int attempt;
	private final String location;

	BannerLoadTask(int attempt, String location)
	{
		this.attempt = attempt;
		this.location = location;
	}

	public void run()
	{
		String res = GLAds.postRequest(GLAds.glAdsBaseUrl + GLAds.bannerQuery.replace("LOCATION", location), GLAds.getGameDeviceIdentifiers(), GLAds.bannerTimeout);
		// Checked after the request returns, so a cancel made during the request drops its answer.
		if (GLAds.bannerRequestCancelled)
		{
			return;
		}
		// Only null counts as no answer. An empty string goes straight to stored content without a
		// retry.
		if (res == null && attempt == 0)
		{
			new BannerLoadTask(1, location).run();
		}
		else if (res != null && res.length() > 0)
		{
			GLAdBanner.show(res, location, "", "");
		}
		else
		{
			GLAds.showBannerContent(location);
		}
	}
}
