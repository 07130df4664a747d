/*
 * Delivers one full-screen ad state, captured at creation, to the native callback.
 */
package com.solsatra.glads;

class FullScreenStateTask implements Runnable
{
	private final int state;

	FullScreenStateTask(int state)
	{
		this.state = state;
	}

	public void run()
	{
		GLAds.nativeFullScreenAdChangeStateCallback(state);
	}
}
