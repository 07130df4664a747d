/*
 * Receives banner state changes; BannerStateCallbackTask calls it with each new state.
 */
package com.solsatra.glads;

public interface BannerChangeStateCallback
{
	void onBannerChangeState(int state);
}
