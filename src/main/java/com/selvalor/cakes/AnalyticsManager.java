/*
 * Lazily created singleton that sends Google Analytics events. The constructor reads the property
 * id from resources once. getTracker builds at most one tracker per TrackerName, on first request,
 * and caches it. sendEventToAnalytics sends every event as category, action and label through the
 * APP_TRACKER tracker. The public string constants are the categories, actions and labels that
 * callers pass in.
 */
package com.selvalor.cakes;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsManager {

	// Events Tags
	public static final String Event_GAME_START = "Start";
	public static final String Event_GAME_WIN = "Win";
	public static final String Event_GAME_EXIT = "Exit";
	public static final String Event_SAVE_IMAGE = "Save Image";

	// Win Labels
	public static final String LABEL_WIN_IMAGE = "Image: ";
	public static final String LABEL_WIN_MOVES = "Moves: ";
	public static final String LABEL_WIN_TIME = "Time: ";

	// Ad Tags
	public static final String CATEGORY_AD = "AD";
	public static final String Event_AD_LOADED = "Loaded";
	public static final String Event_AD_FAILD = "Faild";
	public static final String Event_AD_CLICKED = "Clicked";
	public static final String Event_AD_OPENED = "Opened";
	public static final String Event_AD_CLOSED = "Closed";

	// Interstitial Ad Tags
	public static final String CATEGORY_INTERSTITIAL_AD = "Interstitial Ad";


	// Analytics Variables
	private static AnalyticsManager instance;
	/**
	 * Cache of trackers keyed by TrackerName, filled only by getTracker.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private Context mContext;
	private String mPropertyId = null;

	private AnalyticsManager(Context context) {
		mContext = context;
		mPropertyId = mContext.getResources().getString(
				R.string.analytics_property_id);
	}

	/**
	 * The context given on the first call is kept for the life of the singleton; later calls
	 * ignore their argument.
	 */
	public static AnalyticsManager getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsManager(context);
		}
		return instance;
	}
	public enum TrackerName {
		APP_TRACKER, 
		GLOBAL_TRACKER, 
	}

	/**
	 * Synchronized so the check and the insert into the map happen as one step. Both enum keys get
	 * trackers built from the same property id, so they are separate objects reporting to the same
	 * property.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);

			Tracker t = analytics.newTracker(mPropertyId);

			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
	
	public void sendEventToAnalytics(String category, String action, String label){
		// getInstance returns this same object once it exists, so this is the tracker cached here.
		Tracker t = AnalyticsManager.getInstance(mContext).getTracker(
				TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(action).setLabel(label).build());
	}


}
