/*
 * Static entry points for offline banners. All of them delegate to one GLOfflineAds of kind
 * banner, whose files live under glads/banner. setLangIndex writes the shared langIndex, which the
 * full-screen close button also reads.
 */
package com.solsatra.glads;

import org.json.JSONArray;

public class GLOfflineAdBannerManager
{
	static final GLOfflineAds ads = new GLOfflineAds("banner");

	public static void setLangIndex(int index)
	{
		GLOfflineAds.langIndex = index;
	}

	public static void downloadBannersWithIdArray(JSONArray ids, int lang)
	{
		ads.download(ids, lang);
	}

	public static void cancelCurrentDownloads()
	{
		ads.cancel();
	}

	public static String getContentForBanner(int lang)
	{
		return ads.content(lang);
	}

	public static String getContentForEmbeddedBanner(int lang)
	{
		return ads.embedded();
	}
}
