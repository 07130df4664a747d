/*
 * Posts a full-screen request for one location and retries once when there is no answer. It then
 * optionally unwraps a JSON answer and shows the HTML, or falls back to stored content.
 */
package com.solsatra.glads;

import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As BannerLoadTask for full-screen ads. With parse, the answer is JSON whose content is the HTML.
 */
class FullScreenLoadTask implements Runnable
{
	private final int attempt;
	private final boolean parse;
	private final String location;

	FullScreenLoadTask(int attempt, boolean parse, String location)
	{
		this.attempt = attempt;
		this.parse = parse;
		this.location = location;
	}

	public void run()
	{
		String res = GLAds.postRequest(GLAds.glAdsBaseUrl + GLAds.fullScreenQuery.replace("LOCATION", location), GLAds.getGameDeviceIdentifiers(), GLAds.interstitialTimeout);
		if (GLAds.fullScreenRequestCancelled)
		{
			return;
		}
		// The retry's own run does the showing. Without this return, this task would also go on
		// with null and show stored content a second time.
		if (res == null && attempt == 0)
		{
			new FullScreenLoadTask(1, parse, location).run();
			return;
		}
		// optString gives "" when content is absent, and bad JSON is also turned into ""; both
		// lead to stored content.
		if (res != null && parse)
		{
			try
			{
				res = new JSONObject(res).optString("content");
			}
			catch (JSONException e)
			{
				res = "";
			}
		}
		if (res != null && res.length() > 0)
		{
			// Landscape when the display is wider than it is tall, for example 1920 by 1080
			// pixels.
			DisplayMetrics dm = Utils.getContext().getResources().getDisplayMetrics();
			GLAdFullScreen.show(res, location, dm.widthPixels > dm.heightPixels, "", "");
		}
		else
		{
			GLAds.showFullScreenContent(location);
		}
	}
}
