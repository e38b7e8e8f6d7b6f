/*
 * Robolectric tests of the image selector screen: each test starts ImageSelectorActivity from an
 * intent carrying a mode name and checks the grid, the rate prompt, the puzzle launch, the
 * interstitial ad flow and the analytics lines. The analytics and ad classes used here write their
 * events to the log under the Analytics tag. analyticsLog joins those lines so tests can match
 * plain text, and ImagePuzzleTest reuses it.
 */
package com.selvalor.cakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.util.ReflectionHelpers;

/**
 * 360dp at xxhdpi makes the screen 1080 px wide, the figure the column-count check divides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImageSelectorActivityTest {

	/** Everything the analytics stand-in has logged so far, one line an entry. */
	static String analyticsLog() {
		StringBuilder log = new StringBuilder();
		for (LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}

	private static ActivityController<ImageSelectorActivity> selector(String mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class)
				.putExtra("mode", mode);
		// setup runs the activity through create to resume, so whatever it does on start,
		// including the launch count the rate prompt uses, happens on each call.
		return Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup();
	}

	@Before
	public void allowAnAd() {
		// Sets the shared AdsManager's last request time to -1 before each test, so the first grid
		// click in a test may request an ad.
		AdsManager.getInstance().setLastAdRequestTime(-1);
	}

	@Test
	public void gridShowsTheThumbnailsAndChecksImagesSolvedInItsModeOnly() {
		// Only image 2 is marked solved, and only in Easy; it sits at grid index 1 because image
		// numbers start at 1.
		RuntimeEnvironment.getApplication().getSharedPreferences((String) null, Context.MODE_PRIVATE)
				.edit().putBoolean("Imgv2" + 2 + "modeEasy", true).commit();

		GridView easy = selector("Easy").get().findViewById(R.id.gridViewImages);
		// Columns are the 1080-px screen width divided by IMAGE_DIM in integer division.
		assertEquals(1080 / ImageSelectorActivity.IMAGE_DIM, easy.getNumColumns());
		ListAdapter adapter = easy.getAdapter();
		assertEquals(6, adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			assertNotNull(((BitmapHolder) adapter.getItem(i)).bitmap);
			ViewGroup cell = (ViewGroup) adapter.getView(i, null, easy);
			// A cell holds only the thumbnail, or the thumbnail and the check mark for the solved
			// image at index 1.
			assertEquals("cell " + i, i == 1 ? 2 : 1, cell.getChildCount());
		}

		GridView medium = selector("Medium").get().findViewById(R.id.gridViewImages);
		// The same image has no check mark in Medium, because the key includes the mode.
		assertEquals(1, ((ViewGroup) medium.getAdapter().getView(1, null, medium)).getChildCount());
	}

	@Test
	public void ratePromptComesAfterThreeLaunchesOverThreeDaysAndRateOpensTheStorePage() {
		// Three launches at almost the same moment do not show the prompt; the fourth does, once
		// first_launch_time has been moved three days back.
		for (int launch = 1; launch <= 3; launch++) {
			selector("Easy");
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		SharedPreferences rate = RuntimeEnvironment.getApplication()
				.getSharedPreferences("rate_me_maybe", Context.MODE_PRIVATE);
		// 3 * 24 * 3600 * 1000L is 259,200,000 ms, three days, written straight into RateMeMaybe's
		// preferences file.
		rate.edit().putLong("first_launch_time", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();

		Activity activity = selector("Easy").get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Rate it sets dont_show and opens the store page for this package; idling the looper lets
		// the started intent be recorded.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.selvalor.cakes",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// reset clears the earlier dialog, so the null check sees only this launch, which shows
		// nothing now that dont_show is set.
		ShadowAlertDialog.reset();
		selector("Easy");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void gridClickOpensThePuzzleReportsStartAndRequestsAnAdOnlyWhenAllowed() {
		ImageSelectorActivity activity = selector("Hard").get();
		GridView grid = activity.findViewById(R.id.gridViewImages);

		// Position 2 opens image 3, since an image number is its position plus 1.
		grid.performItemClick(null, 2, 2);

		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ImagePuzzle.class.getName(), started.getComponent().getClassName());
		assertEquals("Hard", started.getStringExtra("mode"));
		assertEquals(3, started.getIntExtra("imageNum", 0));
		assertTrue(analyticsLog().contains("category: Hard, action: Start, label: Image: 3"));
		// The first click after the reset loads an ad; the second click, made right after, logs no
		// Loaded, so the stored request time holds back a new request.
		assertTrue(analyticsLog().contains("category: Interstitial Ad, action: Loaded"));

		ShadowLog.clear();
		grid.performItemClick(null, 0, 0);
		assertFalse(analyticsLog().contains("action: Loaded"));
		assertTrue(analyticsLog().contains("action: Start, label: Image: 1"));
	}

	@Test
	public void interstitialShowsOnReturnFromAPuzzleAndItsEventsReachAnalytics() {
		ImageSelectorActivity activity = selector("Easy").get();
		((GridView) activity.findViewById(R.id.gridViewImages)).performItemClick(null, 0, 0);
		Intent puzzle = shadowOf(activity).getNextStartedActivityForResult().intent;

		// A canceled result from the puzzle makes the selector show the loaded ad; the stub's show
		// reports opened and then closed straight away.
		shadowOf(activity).receiveResult(puzzle, Activity.RESULT_CANCELED, null);

		String log = analyticsLog();
		assertTrue(log.contains("category: Interstitial Ad, action: Opened, label: Easy"));
		assertTrue(log.contains("category: Interstitial Ad, action: Closed, label: Easy"));

		// The private adListener field is read so the test can fire events the stub never sends on
		// its own.
		AdListener listener = ReflectionHelpers.getField(activity, "adListener");
		listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		listener.onAdLeftApplication();
		log = analyticsLog();
		// The failure is logged with the error code's name, ERROR_CODE_NO_FILL for code 3.
		assertTrue(log.contains("action: Faild, label: ERROR_CODE_NO_FILL"));
		assertTrue(log.contains("action: Clicked, label: Easy"));
	}

	@Test
	public void analyticsGetsTheScreenNameAndActivityStartAndStop() {
		ActivityController<ImageSelectorActivity> controller = selector("Easy");
		// pause and then stop take the activity to its stopped state, where the stop report is
		// logged.
		controller.pause().stop();

		String log = analyticsLog();
		assertTrue(log.contains("UA-00000000-1 screen: Cakes Puzzle"));
		assertTrue(log.contains("activity start: ImageSelectorActivity"));
		assertTrue(log.contains("activity stop: ImageSelectorActivity"));
	}
}
