/*
 * Closes the full-screen ad if one is showing; otherwise this does nothing.
 */
package com.solsatra.glads;

class BackKeyTask implements Runnable
{
	public void run()
	{
		if (GLAds.isInFullScreenAd())
		{
			GLAds.cancelFullScreenAd();
		}
	}
}
