/*
 * Plain data for one tracking event, handed to GLAds.trackEvent.
 */
package com.solsatra.glads;

public class TrackingEvent
{
	public int eventId;
	public int placement;
	public int state;
}
