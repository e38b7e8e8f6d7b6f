// Stand-in for Google Play Services analytics (see GoogleAnalytics): builds an event hit as a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	/**
	 * The stub uses plain-word keys, while the real builder uses &ec, &ea, &el and the hit type
	 * &t.
	 */
	static final String CATEGORY = "category";
	static final String ACTION = "action";
	static final String LABEL = "label";

	public static class EventBuilder {

		private final Map<String, String> mParams = new HashMap<String, String>();

		public EventBuilder setCategory(String category) {
			mParams.put(CATEGORY, category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mParams.put(ACTION, action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mParams.put(LABEL, label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mParams);
		}
	}
}
