/*
 * Each instance serves one ad kind. download and cancel share a generation counter, and content
 * walks the stored files of a language in sorted order with a rotating index.
 */
package com.solsatra.glads;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * The code that both offline managers share: creatives kept under files/glads/KIND/LANG/ID,
 * fetched from the ad server by id, handed out in turn, and one embedded creative per kind.
 */
class GLOfflineAds
{
	static int langIndex = 0;
	private final String kind;
	/**
	 * A generation count: cancel raises it, and a running download stops once the count differs
	 * from the value read at its start. It is volatile so the change is seen across threads.
	 */
	private volatile int downloads = 0;
	/**
	 * Shared by all languages and only ever increased, inside the synchronized content.
	 */
	private int next = 0;

	GLOfflineAds(String kind)
	{
		this.kind = kind;
	}

	private String dir(int lang)
	{
		// lang indexes GLAds.languageCodes, so it must be within that array's range.
		return "glads/" + kind + "/" + GLAds.languageCodes[lang];
	}

	/**
	 * Fetches each id that is not stored yet. cancel() stops the loop before its next request.
	 */
	void download(JSONArray ids, int lang)
	{
		int current = downloads;
		for (int i = 0; i < ids.length() && current == downloads; i++)
		{
			String id = ids.optString(i);
			if (Utils.readFile(dir(lang), id) == null)
			{
				String res = GLAds.postRequest(GLAds.glAdsBaseUrl + "?ad=" + kind + "&offline=1&asset=" + id + "&lang=" + GLAds.languageCodes[lang], GLAds.getGameDeviceIdentifiers(), -1);
				// Checked again after the request, so a cancel made during it discards the answer.
				if (res != null && res.length() > 0 && current == downloads)
				{
					Utils.writeFile(dir(lang), id, res);
				}
			}
		}
	}

	void cancel()
	{
		downloads++;
	}

	/**
	 * The stored creatives of a language in turn, or "" when there is none.
	 */
	synchronized String content(int lang)
	{
		String[] names = new File(Utils.getContext().getFilesDir(), dir(lang)).list();
		if (names == null || names.length == 0)
		{
			return "";
		}
		// Sorting fixes the order, because File.list gives no set order.
		Arrays.sort(names);
		// With stored files a, b and c, calls return a, b, c, then a again. A file added between
		// calls shifts the turn.
		String text = Utils.readFile(dir(lang), names[next++ % names.length]);
		return text == null ? "" : text;
	}

	String embedded()
	{
		try
		{
			return Utils.read(Utils.getContext().getAssets().open("glads/" + kind + ".html"));
		}
		catch (IOException e)
		{
			return "";
		}
	}
}
