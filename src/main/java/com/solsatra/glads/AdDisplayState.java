/*
 * Plain int codes handed to the native callbacks, for example NO_CONTENT when a full-screen ad has
 * nothing to show.
 */
package com.solsatra.glads;

/**
 * Why a banner is or is not on screen, sent with the banner's tracking events.
 */
public class AdDisplayState
{
	public static final int IDLE = 0;
	public static final int LOADING = 1;
	public static final int HIDDEN = 2;
	public static final int NO_CONTENT = 3;
}
