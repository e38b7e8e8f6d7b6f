// Stand-in for Google Play Services analytics (see GoogleAnalytics): a tracker that keeps its
// property id and screen name and writes every hit to the log under the tag "Analytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String mPropertyId;
	private String mScreenName;

	Tracker(String propertyId) {
		mPropertyId = propertyId;
	}

	/**
	 * Logs here; the real tracker only stores it for later hits.
	 */
	public void setScreenName(String screenName) {
		mScreenName = screenName;
		Log.i(GoogleAnalytics.TAG, mPropertyId + " screen: " + screenName);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void send(Map<String, String> params) {
		Log.i(GoogleAnalytics.TAG, mPropertyId + " screen: " + mScreenName + ", category: "
				+ params.get(HitBuilders.CATEGORY) + ", action: " + params.get(HitBuilders.ACTION)
				+ ", label: " + params.get(HitBuilders.LABEL));
	}
}
