/*
 * Delivers one banner state, captured at creation, to the Java callback held in
 * GLAds.bannerChangeStateCallback.
 */
package com.solsatra.glads;

class BannerStateCallbackTask implements Runnable
{
	private final int state;

	BannerStateCallbackTask(int state)
	{
		this.state = state;
	}

	public void run()
	{
		GLAds.bannerChangeStateCallback.onBannerChangeState(state);
	}
}
