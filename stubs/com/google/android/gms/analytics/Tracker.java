/* Small replacement for the analytics tracker: each hit, with its screen name, goes to the log. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();
	private final Logger logger;

	Tracker(String trackingId, Logger logger) {
		this.logger = logger;
		fields.put("trackingId", trackingId);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		fields.put("advertisingIdCollection", String.valueOf(enabled));
	}

	public void setScreenName(String screenName) {
		fields.put("screenName", screenName);
	}

	/**
	 * Here send only logs the merged fields; the real Tracker dispatches hits to Google Analytics.
	 */
	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		logger.info("Hit: " + sent);
	}
}
