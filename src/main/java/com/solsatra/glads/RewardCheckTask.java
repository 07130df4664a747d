/*
 * Passes a location, captured at creation, to the Java reward-check callback held in
 * GLAds.checkRewardCallback.
 */
package com.solsatra.glads;

class RewardCheckTask implements Runnable
{
	private final String location;

	RewardCheckTask(String location)
	{
		this.location = location;
	}

	public void run()
	{
		GLAds.checkRewardCallback.onCheckReward(location);
	}
}
