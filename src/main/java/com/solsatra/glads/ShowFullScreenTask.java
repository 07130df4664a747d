/*
 * Sets non-empty user tags, then starts a full-screen load at attempt 0 with the parse flag when
 * there is a network. With no network it shows stored full-screen content instead.
 */
package com.solsatra.glads;

class ShowFullScreenTask extends Thread
{
	private final String location;
	private final String tags;
	private final boolean parse;

	ShowFullScreenTask(String location, String tags, boolean parse)
	{
		this.location = location;
		this.tags = tags;
		this.parse = parse;
	}

	public void run()
	{
		if (tags != null && tags.length() > 0)
		{
			GLAds.SetUserTags(tags);
		}
		if (GLAds.isNetworkConnected())
		{
			GLAds.startFullScreenLoad(location, 0, parse);
		}
		else
		{
			GLAds.showFullScreenContent(location);
		}
	}
}
