/*
 * Reports that the full-screen ad will not show because there is no content.
 */
package com.solsatra.glads;

class FullScreenNotDisplayTask implements Runnable
{
	public void run()
	{
		GLAds.fullScreenAdWillNotDisplayHelper(AdDisplayState.NO_CONTENT);
	}
}
