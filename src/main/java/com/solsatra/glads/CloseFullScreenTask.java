/*
 * Ends full-screen display tracking with the same number that FullScreenShownTask starts it with.
 */
package com.solsatra.glads;

class CloseFullScreenTask implements Runnable
{
	public void run()
	{
		GLAds.trackAdDisplayEnd(182345);
	}
}
