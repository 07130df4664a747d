/*
 * Receives the location of a reward check; RewardCheckTask calls it.
 */
package com.solsatra.glads;

public interface CheckRewardCallback
{
	void onCheckReward(String location);
}
