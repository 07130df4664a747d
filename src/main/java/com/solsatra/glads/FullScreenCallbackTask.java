/*
 * Delivers one full-screen ad state, captured at creation, to the Java callback held in
 * GLAds.fullScreenAdChangeCallback.
 */
package com.solsatra.glads;

class FullScreenCallbackTask implements Runnable
{
	private final int state;

	FullScreenCallbackTask(int state)
	{
		this.state = state;
	}

	public void run()
	{
		GLAds.fullScreenAdChangeCallback.onFullScreenAdChangeState(state);
	}
}
