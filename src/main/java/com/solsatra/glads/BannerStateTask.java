/*
 * Delivers one banner state, captured at creation, to the native callback.
 */
package com.solsatra.glads;

class BannerStateTask implements Runnable
{
	private final int state;

	BannerStateTask(int state)
	{
		this.state = state;
	}

	public void run()
	{
		GLAds.nativeBannerChangeStateCallback(state);
	}
}
