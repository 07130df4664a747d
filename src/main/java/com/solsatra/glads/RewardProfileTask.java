/*
 * Sends a location and a boolean, both captured at creation, to the native reward-check callback.
 */
package com.solsatra.glads;

class RewardProfileTask implements Runnable
{
	private final String location;
	private final boolean value;

	RewardProfileTask(String location, boolean value)
	{
		this.location = location;
		this.value = value;
	}

	public void run()
	{
		GLAds.nativeCheckRewardCallback(location, value);
	}
}
