/*
 * Lazily created shared gate for ad requests: isLegalToRequestAd allows one once 90 or more
 * seconds have passed since the time last given to setLastAdRequestTime, in milliseconds.
 */
package com.selvalor.cakes;

import android.util.Log;

public class AdsManager {

	private static AdsManager instance;
	private long mLastAdRequestTime = -1;

	// Counter for the time passed since the last request for ads (in seconds)
	private long mTimefromLastAd = -1;
	private static final int LEGAL_TIME_PERIOD = 90;

	private AdsManager() {

	}

	public static AdsManager getInstance() {
		if (instance == null) {
			instance = new AdsManager();
		}
		return instance;
	}

	public Boolean isLegalToRequestAd() {
		// Elapsed whole seconds since the stored time. Before any time is set, the stored -1 makes
		// this roughly the current epoch seconds, so the first check passes; 89.9 s floors to 89,
		// which fails.
		mTimefromLastAd = (System.currentTimeMillis() - mLastAdRequestTime) / 1000;
	
		Log.d("Puzzle", "Time Left: " + mTimefromLastAd);
		if (mTimefromLastAd >= LEGAL_TIME_PERIOD) {

			return true;
		}
		return false;
	}
	
	
	public void setLastAdRequestTime(long time){
		mLastAdRequestTime = time;
	}

}
