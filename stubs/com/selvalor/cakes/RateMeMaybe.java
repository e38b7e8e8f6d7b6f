// Stand-in for RateMeMaybe, a rating-prompt library that no registry here serves: a small working
// replacement with the members the app calls. It counts launches and days in the app's
// preferences and, once the minimums are met, asks the user to rate the app.
package com.selvalor.cakes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

public class RateMeMaybe {

	static final String PREFERENCES = "rate_me_maybe";
	static final String PREF_LAUNCHES = "launches";
	static final String PREF_FIRST_LAUNCH = "first_launch_time";
	static final String PREF_PROMPTED = "prompted";
	static final String PREF_DONT_SHOW = "dont_show";

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final FragmentActivity mActivity;
	private final SharedPreferences mPreferences;
	private int mMinLaunchesUntilInitialPrompt;
	private int mMinDaysUntilInitialPrompt;
	private int mMinLaunchesUntilNextPrompt;
	private int mMinDaysUntilNextPrompt;

	public RateMeMaybe(FragmentActivity activity) {
		mActivity = activity;
		mPreferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt,
			int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
		mMinLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
		mMinDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
		mMinLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
		mMinDaysUntilNextPrompt = minDaysUntilNextPrompt;
	}

	public void run() {
		if (mPreferences.getBoolean(PREF_DONT_SHOW, false)) {
			return;
		}
		long now = System.currentTimeMillis();
		int launches = mPreferences.getInt(PREF_LAUNCHES, 0) + 1;
		long firstLaunch = mPreferences.getLong(PREF_FIRST_LAUNCH, now);
		mPreferences.edit().putInt(PREF_LAUNCHES, launches).putLong(PREF_FIRST_LAUNCH, firstLaunch).commit();

		boolean prompted = mPreferences.getBoolean(PREF_PROMPTED, false);
		int minLaunches = prompted ? mMinLaunchesUntilNextPrompt : mMinLaunchesUntilInitialPrompt;
		int minDays = prompted ? mMinDaysUntilNextPrompt : mMinDaysUntilInitialPrompt;
		if (launches >= minLaunches && now - firstLaunch >= minDays * DAY_MILLIS) {
			showPrompt();
		}
	}

	private void showPrompt() {
		new AlertDialog.Builder(mActivity)
				.setTitle("Rate " + mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()))
				.setMessage("If you enjoy the app, please take a moment to rate it.")
				.setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mPreferences.edit().putBoolean(PREF_DONT_SHOW, true).commit();
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + mActivity.getPackageName())));
					}
				})
				.setNeutralButton("Not now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mPreferences.edit().putInt(PREF_LAUNCHES, 0).putLong(PREF_FIRST_LAUNCH, System.currentTimeMillis())
								.putBoolean(PREF_PROMPTED, true).commit();
					}
				})
				.setNegativeButton("Never", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mPreferences.edit().putBoolean(PREF_DONT_SHOW, true).commit();
					}
				})
				.show();
	}
}
