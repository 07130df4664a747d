/*
 * Sends one tracking event to the ad server as an encrypted event_id, placement and state query.
 * It then passes the same values to the native side as a small JSON object.
 */
package com.solsatra.glads;

class TrackEventTask extends Thread
{
	private final TrackingEvent event;

	TrackEventTask(TrackingEvent event)
	{
		this.event = event;
	}

	public void run()
	{
		String placement = String.valueOf(event.placement);
		String state = String.valueOf(event.state);
		GLAds.postRequest(GLAds.glAdsBaseUrl + "?event=track", GLAds.buildEncryptedQueryFromArrays(new String[] { "event_id", "placement", "state" }, new String[] { String.valueOf(event.eventId), placement, state }), -1);
		// Values are inserted without quotes, so placement 3 and state 1 give
		// {"placement":3,"state":1}.
		GLAds.nativeTrackEvent(event.eventId, "{\"placement\":" + placement + ",\"state\":" + state + "}");
	}
}
