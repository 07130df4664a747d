/*
 * Sets user tags when given, then loads from the server starting at attempt 0, or shows stored
 * content when offline.
 */
package com.solsatra.glads;

/**
 * Asks the ad server for a banner when there is a network, else shows stored content.
 */
class ShowBannerTask extends Thread
{
	private final String location;
	private final String tags;

	ShowBannerTask(String location, String tags)
	{
		this.location = location;
		this.tags = tags;
	}

	public void run()
	{
		// Tags are set before the request; null or empty tags leave the current ones in place.
		if (tags != null && tags.length() > 0)
		{
			GLAds.SetUserTags(tags);
		}
		if (GLAds.isNetworkConnected())
		{
			GLAds.startBannerLoad(location, 0);
		}
		else
		{
			GLAds.showBannerContent(location);
		}
	}
}
