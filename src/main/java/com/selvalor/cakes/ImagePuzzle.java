/*
 * Runs an image puzzle in which tiles are swapped by dragging. On first window focus,
 * drawImageViews cuts the asset image into an N by N grid of tile views, with N from 3 to 8 by
 * mode, and randomizeView shuffles them. A touch on a tile marks it active, onTouchEvent keeps it
 * under the finger, and onTouchUp either returns it to its start or swaps it with the tile under
 * its centre. The positions array holds each tile's current slot; once every tile is in its own
 * slot a win is recorded, and the image can then be saved or shared.
 */
package com.selvalor.cakes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImagePuzzle extends Activity {

	ImageView mTileView;
	FrameLayout mFLayoutBackground, mFLayoutPuzzle;
	/**
	 * Indexed by a tile's tag, which is its solved index; each entry holds the grid slot that tile
	 * now occupies. The puzzle is solved when positions[t] == t for every t.
	 */
	int[] positions;
	Bitmap mImage;
	/**
	 * Tiles per row and per column, set from the mode in onCreate; it stays 3 unless a mode
	 * matches.
	 */
	int mViewsCount = 3;
	/**
	 * Tile being dragged. onTouchListener sets it on touch-down, and it is cleared after a
	 * completed swap.
	 */
	View mActiveView = null;
	private boolean isFinished = false;
	ModesActivity.Mode mMode;
	private int mImageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle);

		mFLayoutBackground = (FrameLayout) findViewById(R.id.framelayout_background);

		// Record start time
		startPlaying();

		Bundle data = getIntent().getExtras();
		// The extras must carry a mode whose text is a Mode constant name, and an image number;
		// valueOf throws on any other name.
		mMode = ModesActivity.Mode.valueOf(data.get("mode").toString());
		mImageNum = data.getInt("imageNum");

		mImage = ImageSelectorActivity.getImageFromAssets(this, mImageNum,
				"images");

		// Grid size grows by one per mode, so Easy gives 9 tiles and XXXHard gives 64.
		if (mMode == ModesActivity.Mode.Easy) {
			mViewsCount = 3;
		} else if (mMode == ModesActivity.Mode.Medium) {
			mViewsCount = 4;
		} else if (mMode == ModesActivity.Mode.Hard) {
			mViewsCount = 5;
		} else if (mMode == ModesActivity.Mode.XHard) {
			mViewsCount = 6;
		} else if (mMode == ModesActivity.Mode.XXHard) {
			mViewsCount = 7;
		} else if (mMode == ModesActivity.Mode.XXXHard) {
			mViewsCount = 8;
		}

		// One slot per tile; for example, Medium gives 4 x 4 = 16.
		positions = new int[mViewsCount * mViewsCount];
		initializeAnalytics();
	}

	private boolean mGameStarted = true;
	private long mStartTime;
	private int mMoves = 0;
	private int mTime;

	/**
	 * Timing starts in onCreate, before the tiles exist, so the time in recordDone also covers
	 * layout and shuffle.
	 */
	private void startPlaying() {
		mGameStarted = true;
		mStartTime = System.currentTimeMillis();
	}

	@Override
	public void onDestroy() {
		// The source bitmap is released here. save copies from it, so save must not run after
		// this.
		mImage.recycle();
		mImage = null;
		super.onDestroy();
	}

	private void initializeAnalytics() {
		// Configures the shared app tracker that sendEventToAnalytics later sends through.
		Tracker t = AnalyticsManager.getInstance(this).getTracker(
				AnalyticsManager.TrackerName.APP_TRACKER);

		t.setScreenName(getResources().getString(R.string.app_name));
		t.enableAdvertisingIdCollection(true);
		t.enableAutoActivityTracking(true);
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Adds nothing to the bundle. A recreated activity runs onCreate with fresh fields, so it
		// rebuilds the tiles, reshuffles them and restarts the clock.
		super.onSaveInstanceState(outState);
	}

	/**
	 * The tile's rectangle at touch-down, used both to snap it back and to place the tile it swaps
	 * with.
	 */
	Rect mActiveViewRect;

	/**
	 * Needs the background layout already measured, since the fit uses its width and height; it is
	 * called from onWindowFocusChanged.
	 */
	public void drawImageViews() {
		mFLayoutPuzzle = (FrameLayout) findViewById(R.id.framelayout_puzzle);

		int imgWidth = mImage.getWidth();
		int imgHeight = mImage.getHeight();

		float ratio;

		ratio = (float) imgWidth / imgHeight;

		// Worked example: a 1000 x 1600 background gives 900 wide and 1600 - 28 = 1572 high. An
		// 800 x 600 image (ratio 1.33) then derives a height of 675, which fits, so the container
		// is 900 x 675.
		int width = (mFLayoutBackground.getWidth())
				- (int) (0.1 * mFLayoutBackground.getWidth());

		int height = (mFLayoutBackground.getHeight())
				- (int) (0.018 * mFLayoutBackground.getHeight());

		// Fit the puzzle container to the image aspect ratio. The width is kept when the height
		// derived from it fits; otherwise the height is kept and the width derived.
		int derivedHeight = (int) (width * (1 / ratio));
		if (derivedHeight <= height) {
			height = derivedHeight;
		} else {
			width = (int) (height * (ratio));
		}

		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mFLayoutPuzzle
				.getLayoutParams();

		flp.width = width;
		flp.height = height;

		flp.gravity = Gravity.CENTER;

		// Screen tile size and source tile size differ, and FIT_XY stretches one onto the other.
		// With 3 tiles each side, 900 x 675 gives 300 x 225 views, while an 800 x 600 image gives
		// 266 x 200 crops, leaving the last 2 source columns unused.
		int targetWidth = flp.width / mViewsCount;
		int targetHeight = flp.height / mViewsCount;
		int targetWidthImg = imgWidth / mViewsCount;
		int targetHeightImg = imgHeight / mViewsCount;
		for (int i = 0; i < mViewsCount; i++) {
			for (int j = 0; j < mViewsCount; j++) {

				mTileView = new ImageView(this);

				// Starts in the solved state: the tile at row i, column j sits in slot i*N+j, and
				// its tag records that index for onTouchUp.
				positions[i * mViewsCount + j] = i * mViewsCount + j;
				mTileView.setTag(String.valueOf(i * mViewsCount + j));
				// Ids are the solved index plus one. onTouchUp tells tiles apart by id, so ids must
				// differ between tiles.
				mTileView.setId(i * mViewsCount + j + 1);
				Bitmap bitmap = Bitmap.createBitmap(mImage, j * targetWidthImg,
						i * targetHeightImg, targetWidthImg, imgHeight
								/ mViewsCount);
				mTileView.setImageBitmap(bitmap);

				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
						targetWidth, targetHeight);
				// Margins place the tile at column j and row i of the container; the first row and
				// first column keep margin 0.
				if (j != 0) {
					frameParams.leftMargin = (0 * mFLayoutBackground
							.getWidth()) + targetWidth * j;
				}

				if (i != 0) {
					frameParams.topMargin = (0 * mFLayoutBackground
							.getHeight()) + targetHeight * i;
				}

				frameParams.gravity = Gravity.TOP;
				mTileView.setLayoutParams(frameParams);

				mTileView.setScaleType(ScaleType.FIT_XY);
				mFLayoutPuzzle.addView(mTileView);
				mTileView.setOnTouchListener(onTouchListener);

			}
		}

	}

	OnTouchListener onTouchListener = new OnTouchListener() {
		// Returning false leaves the touch unconsumed, so the gesture goes on to the activity's
		// onTouchEvent, which does the dragging.
		public boolean onTouch(View v, MotionEvent event) {
			if (mGameStarted)
				mActiveView = v;

			return false;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// No dragging happens after a win, or while no tile has been touched.
		if (isFinished) {
			return super.onTouchEvent(event);
		}

		if (mActiveView == null) {
			return super.onTouchEvent(event);
		}

		// On touch-down the start rectangle is saved, and the tile is drawn above the others while
		// it moves.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mActiveViewRect = new Rect(mActiveView.getLeft(),
					mActiveView.getTop(), mActiveView.getRight(),
					mActiveView.getBottom());
			mActiveView.bringToFront();
		}
		// Every event, including down and up, recentres the tile on the finger. A 300 x 225 tile
		// touched at x 500, in a container whose left edge is 50, gets left margin 500 - 150 - 50
		// = 300.
		FrameLayout.LayoutParams paramsm = new FrameLayout.LayoutParams(
				mActiveView.getWidth(), mActiveView.getHeight());

		paramsm.leftMargin = (int) event.getX() - paramsm.width / 2
				- mFLayoutPuzzle.getLeft();
		paramsm.topMargin = (int) event.getY() - paramsm.height / 2
				- mFLayoutPuzzle.getTop();
		paramsm.gravity = Gravity.TOP;

		mActiveView.setLayoutParams(paramsm);

		// On release, where the tile now lies decides between a swap and a snap-back.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			return onTouchUp(event);
		}
		return super.onTouchEvent(event);
	}

	public void checkIsFinished() {
		// This local flag shadows the field. Only a full solve sets the field, which then blocks
		// further dragging.
		boolean isFinished = true;
		for (int i = 0; i < mViewsCount * mViewsCount; i++) {
			if (positions[i] != i) {
				isFinished = false;
			}
		}

		if (isFinished) {
			this.isFinished = true;

			recordDone();

			CharSequence text = getResources().getString(
					R.string.congratulations);
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(this, text, duration);
			toast.show();

			// Adds a check mark at the container's bottom, an eighth of its size each way, and
			// reveals the options row.
			ImageView imageViewChecked = new ImageView(this);

			imageViewChecked.setImageResource(R.drawable.check);
			imageViewChecked.setScaleType(ScaleType.FIT_CENTER);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					mFLayoutPuzzle.getWidth() / 8,
					mFLayoutPuzzle.getHeight() / 8);
			flp.gravity = Gravity.BOTTOM;

			imageViewChecked.setLayoutParams(flp);
			mFLayoutPuzzle.addView(imageViewChecked);

			LinearLayout linearLayoutOptions = (LinearLayout) findViewById(R.id.linearLayoutOptions);
			linearLayoutOptions.setVisibility(View.VISIBLE);
		}
	}

	private void recordDone() {
		SharedPreferences sharedPref = getApplicationContext()
				.getSharedPreferences((String) null, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// One key per image and mode; for example, image 5 in Hard gives Imgv25modeHard. commit
		// writes synchronously.
		String key = "Imgv2" + mImageNum + "mode" + mMode.toString();
		editor.putBoolean(key, true);
		editor.commit();

		// Whole seconds since startPlaying, so 125,400 ms gives 125.
		mTime = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
		AnalyticsManager.getInstance(this).sendEventToAnalytics(
				mMode.toString(),
				AnalyticsManager.Event_GAME_WIN,
				AnalyticsManager.LABEL_WIN_IMAGE + mImageNum + ", "
						+ AnalyticsManager.LABEL_WIN_MOVES + mMoves + ", "
						+ AnalyticsManager.LABEL_WIN_TIME + mTime);
	}

	@SuppressWarnings("deprecation")
	private boolean onTouchUp(MotionEvent event) {

		// Rectangle of the dragged tile where it was dropped.
		int left = mActiveView.getLeft();
		int top = mActiveView.getTop();
		int width = mActiveView.getWidth();
		int height = mActiveView.getHeight();

		int right = left + width;
		int bottom = top + height;

		Rect newActiveViewRect = new Rect(left, top, right, bottom);

		ArrayList<View> views = new ArrayList<View>();

		// Candidates are the other tiles, told apart by id, that overlap the dropped tile and
		// contain its centre.
		for (int i = 0; i < mFLayoutPuzzle.getChildCount(); i++) {
			View currView = mFLayoutPuzzle.getChildAt(i);

			if (currView.getId() != mActiveView.getId()) {
				Rect currViewRec = new Rect(currView.getLeft(),
						currView.getTop(), currView.getLeft()
								+ currView.getWidth(), currView.getTop()
								+ currView.getHeight());
				if (Rect.intersects(currViewRec, newActiveViewRect)
						&& currViewRec.contains(newActiveViewRect.centerX(),
								newActiveViewRect.centerY())) {
					views.add(currView);
				}
			}
		}
		Rect rectDesired = null;

		// The starting limit is the tile's area in pixels. A 300 x 225 tile gives 67,500, while a
		// centre-containing candidate of that size lies at most 187.5 px away, so the nearest
		// candidate wins. For example, centres (460, 330) and (450, 337) are 12.2 px apart.
		float dist = newActiveViewRect.width() * newActiveViewRect.height();

		View desiredView = null;

		for (View v : views) {
			Rect tempRect = new Rect(v.getLeft(), v.getTop(), v.getLeft()
					+ v.getWidth(), v.getTop() + v.getHeight());

			float currDist = getDistanceBet2Points(newActiveViewRect.centerX(),
					newActiveViewRect.centerY(), tempRect.centerX(),
					tempRect.centerY());

			if (currDist < dist) {
				dist = currDist;
				desiredView = v;
				rectDesired = tempRect;
			}

		}

		// No tile lies under the centre, so the dragged tile returns to the rectangle saved on
		// touch-down.
		if (desiredView == null) {
			FrameLayout.LayoutParams paramsmActive = (FrameLayout.LayoutParams) mActiveView
					.getLayoutParams();

			paramsmActive.leftMargin = mActiveViewRect.left;
			paramsmActive.topMargin = mActiveViewRect.top;
			paramsmActive.gravity = Gravity.TOP;

			mActiveView.setLayoutParams(paramsmActive);

			return super.onTouchEvent(event);

		}
		else {
			// The tiles swap places: the dragged tile takes the target's rectangle, and the target
			// takes the dragged tile's start rectangle.
			FrameLayout.LayoutParams paramsmActive = (FrameLayout.LayoutParams) mActiveView
					.getLayoutParams();
			paramsmActive.leftMargin = rectDesired.left;
			paramsmActive.topMargin = rectDesired.top;
			paramsmActive.rightMargin = rectDesired.right;
			paramsmActive.bottomMargin = rectDesired.bottom;
			paramsmActive.gravity = Gravity.TOP;

			mActiveView.setLayoutParams(paramsmActive);

			FrameLayout.LayoutParams paramsmDesired = (FrameLayout.LayoutParams) desiredView
					.getLayoutParams();

			paramsmDesired.leftMargin = mActiveViewRect.left;
			paramsmDesired.topMargin = mActiveViewRect.top;
			paramsmDesired.rightMargin = mActiveViewRect.right;
			paramsmDesired.bottomMargin = mActiveViewRect.bottom;
			paramsmActive.gravity = Gravity.TOP;

			desiredView.setLayoutParams(paramsmDesired);

			// Tags hold solved indices, which index positions; swapping the two entries keeps each
			// tile's recorded slot in step with the screen.
			int active = Integer.parseInt(mActiveView.getTag().toString());
			int desired = Integer.parseInt(desiredView.getTag().toString());

			// swap the positions of the two views
			int temp = positions[active];
			positions[active] = positions[desired];
			positions[desired] = temp;

			// Counted only on a completed swap, not on a snap-back, and before the win reports it.
			mMoves++;

			checkIsFinished();

			// Clearing ends the drag, so further moves do nothing until another tile is touched.
			mActiveView = null;
			mActiveViewRect = null;

			return super.onTouchEvent(event);

		}
	}

	private void randomizeView() {
		// Child order matches tag order here, because tiles were added in index order and nothing
		// else has been added yet, so child i's slot is positions[i].
		int count = mFLayoutPuzzle.getChildCount();
		int rand;

		for (int i = 0; i < count; i++) {
			// rand lies between 0 and count - 1. Swapping layout params moves the two tiles on
			// screen, and the positions swap follows them.
			rand = (int) (Math.random() * count);
			if (rand == i) {
				continue;
			}
			View curr = mFLayoutPuzzle.getChildAt(i);
			View randView = mFLayoutPuzzle.getChildAt(rand);
			ViewGroup.LayoutParams tempLayoutParam = curr.getLayoutParams();

			curr.setLayoutParams(randView.getLayoutParams());
			randView.setLayoutParams(tempLayoutParam);

			// random swap
			int temp = positions[i];
			positions[i] = positions[rand];
			positions[rand] = temp;
		}
	}

	/**
	 * Straight-line distance; for example, (0, 0) to (3, 4) is 5.
	 */
	private float getDistanceBet2Points(int x1, int y1, int x2, int y2) {
		return (float) Math.sqrt(Math.pow((x2 - x1), 2)
				+ Math.pow((y2 - y1), 2));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// A null container means the tiles are not built yet, so building and shuffling happen
		// once. Later focus changes skip the whole block, including the super call.
		if (mFLayoutPuzzle == null) {
			drawImageViews();
			randomizeView();

			super.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// No menu items are added.
		return true;
	}

	public static String getApplicationName(Context context) {
		// Reads the label resource, so the app label must be a string resource rather than plain
		// text.
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}

	public void save(View v) {
		// The target is external storage, then the app name folder, then the image number with
		// .jpg; postPhoto rebuilds the same path.
		String folders = Environment.getExternalStorageDirectory()
				+ File.separator + getApplicationName(this) + "/";

		String filePath = folders + mImageNum + ".jpg";

		// A mutable copy is compressed at quality 100 into memory and then recycled, leaving
		// mImage untouched.
		Bitmap photo = mImage.copy(Bitmap.Config.ARGB_8888, true);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		photo.recycle();

		File folder = new File(folders);
		if (!folder.exists()) {
			// mkdir creates only the last folder level. Its result is not checked; a failed write
			// is logged and reported as neither saved nor shared.
			folder.mkdir();
		}
		File f = new File(filePath);

		try {
			
			// createNewFile leaves an existing file in place; the stream then overwrites its
			// contents.
			f.createNewFile();
			// write the bytes in file

			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());

			fo.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		// A null view means postPhoto is calling, so no toast is shown and no analytics event is
		// sent.
		if (v != null) {
			CharSequence text = "Saved in: " + folders;
			int duration = Toast.LENGTH_LONG;

			Toast.makeText(this, text, duration).show();
			
			AnalyticsManager.getInstance(this).sendEventToAnalytics(
					mMode.toString(), AnalyticsManager.Event_SAVE_IMAGE,
					AnalyticsManager.LABEL_WIN_IMAGE + mImageNum);
		}
	}

	/**
	 * Saves first so the shared path points to a freshly written file, then rebuilds the same path
	 * that save uses. Nothing is shared when no file stands there.
	 */
	public void postPhoto(View v) {

		save(null);

		String folders = Environment.getExternalStorageDirectory()
				+ File.separator + getApplicationName(this) + "/";

		String filePath = folders + mImageNum + ".jpg";

		if (!new File(filePath).exists()) {
			return;
		}

		Intent shareIntent = new Intent();

		shareIntent.setAction(Intent.ACTION_SEND);

		// A file: Uri of the saved image is passed as the stream to share.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
				filePath)));

		shareIntent.setType("image/*");

		// And grant the receiving application permission to read it
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		startActivity(Intent.createChooser(shareIntent, getResources()
				.getString(R.string.share)));
	}

	@Override
	public void onBackPressed() {
		// Asks before leaving. Item 0 leaves through the default back handling and reports an exit
		// only if the puzzle is unsolved; item 1 closes the dialog and stays.
		AlertDialog.Builder alertDialogBuilderExit = new AlertDialog.Builder(
				this);

		alertDialogBuilderExit.setTitle(R.string.close_confirm).setItems(
				R.array.close_options_1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (item == 0) {
							// Calls Activity's own back handling, which this override otherwise
							// replaces.
							ImagePuzzle.super.onBackPressed();
							if (!isFinished) {
								AnalyticsManager.getInstance(
										ImagePuzzle.this).sendEventToAnalytics(
										mMode.toString(),
										AnalyticsManager.Event_GAME_EXIT,
										AnalyticsManager.LABEL_WIN_IMAGE
												+ mImageNum);
							}
						} else if (item == 1) {
							dialog.cancel();
						}
					}
				});
		AlertDialog alertDialogExit = alertDialogBuilderExit.create();

		// show it
		alertDialogExit.show();

	}
}
