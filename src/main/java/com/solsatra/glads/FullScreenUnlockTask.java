/*
 * Tells the native side the full-screen ad is hiding, passing on the clicked flag given at
 * creation.
 */
package com.solsatra.glads;

class FullScreenUnlockTask implements Runnable
{
	private final boolean clicked;

	FullScreenUnlockTask(boolean clicked)
	{
		this.clicked = clicked;
	}

	public void run()
	{
		GLAds.nativeFullScreenAdWillHideCallback(clicked);
	}
}
