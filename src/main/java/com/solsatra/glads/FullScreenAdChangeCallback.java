/*
 * Receives full-screen ad state changes; FullScreenCallbackTask calls it with each new state.
 */
package com.solsatra.glads;

public interface FullScreenAdChangeCallback
{
	void onFullScreenAdChangeState(int state);
}
