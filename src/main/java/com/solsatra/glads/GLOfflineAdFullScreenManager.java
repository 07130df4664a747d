/*
 * Static entry points for offline full-screen ads, delegating to one GLOfflineAds of kind
 * fullscreen whose files live under glads/fullscreen. Its setLangIndex writes the same shared
 * langIndex as the banner manager's.
 */
package com.solsatra.glads;

import org.json.JSONArray;

public class GLOfflineAdFullScreenManager
{
	static final GLOfflineAds ads = new GLOfflineAds("fullscreen");

	public static void setLangIndex(int index)
	{
		GLOfflineAds.langIndex = index;
	}

	public static void downloadAdFullscreenWithIdArray(JSONArray ids, int lang)
	{
		ads.download(ids, lang);
	}

	public static void cancelCurrentDownloads()
	{
		ads.cancel();
	}

	public static String getContentForFullScreenAd(int lang)
	{
		return ads.content(lang);
	}

	public static String getContentForEmbeddedFullScreenAd(int lang)
	{
		return ads.embedded();
	}
}
