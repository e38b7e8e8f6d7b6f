/*
 * Robolectric tests that play ImagePuzzle as a user would: each test starts the activity from an
 * intent carrying a mode name and image number, then sends touch events to drag tiles, presses
 * back or option buttons, and checks the board, the positions array, toasts, saved files, started
 * intents and the analytics log. The helpers read the activity's package-visible fields
 * mFLayoutPuzzle, positions and mImage. They idle the main looper after each step, so queued work
 * finishes before the asserts run. In positions, index t is a tile's tag and positions[t] is the
 * slot that tile occupies.
 */
package com.selvalor.cakes;

import static com.selvalor.cakes.ImageSelectorActivityTest.analyticsLog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A 360dp-wide screen at xxhdpi is 1080 px wide, so board and tile sizes come out the same on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImagePuzzleTest {

	/**
	 * setup takes the activity through create to resume; the looper is then idled so posted layout
	 * work is done before sizes are read.
	 */
	private static ImagePuzzle puzzle(String mode, int imageNum) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePuzzle.class)
				.putExtra("mode", mode).putExtra("imageNum", imageNum);
		ImagePuzzle activity = Robolectric.buildActivity(ImagePuzzle.class, intent).setup()
				.windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Each event gets the same down and event time; idling afterwards lets the activity handle it
	 * fully before the next event is sent.
	 */
	private static void touch(ImagePuzzle activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the tile from its place and drops its centre at (x, y) of the board. */
	private static void drag(ImagePuzzle activity, View tile, int x, int y) {
		// Tile offsets are relative to the board, so the board's own left and top are added to
		// them.
		FrameLayout board = activity.mFLayoutPuzzle;
		touch(activity, MotionEvent.ACTION_DOWN, board.getLeft() + tile.getLeft() + tile.getWidth() / 2,
				board.getTop() + tile.getTop() + tile.getHeight() / 2);
		touch(activity, MotionEvent.ACTION_MOVE, board.getLeft() + x, board.getTop() + y);
		touch(activity, MotionEvent.ACTION_UP, board.getLeft() + x, board.getTop() + y);
	}

	private static View tileWithTag(ImagePuzzle activity, int tag) {
		return activity.mFLayoutPuzzle.findViewWithTag(String.valueOf(tag));
	}

	/**
	 * The tile in a slot is the one whose positions entry equals that slot; if no entry matches,
	 * the test fails.
	 */
	private static View tileAtSlot(ImagePuzzle activity, int slot) {
		for (int tag = 0; tag < activity.positions.length; tag++) {
			if (activity.positions[tag] == slot) {
				return tileWithTag(activity, tag);
			}
		}
		throw new AssertionError("no tile at slot " + slot);
	}

	@Test
	public void boardCutsTheImageIntoTheModesTilesShuffledAndFitted() {
		// Board side for each mode, indexed by the mode's ordinal: 3 for the first mode up to 8
		// for the last, so 9 to 64 tiles.
		int[] sides = { 3, 4, 5, 6, 7, 8 };
		for (ModesActivity.Mode mode : ModesActivity.Mode.values()) {
			ImagePuzzle activity = puzzle(mode.toString(), 1);
			int n = sides[mode.ordinal()];

			FrameLayout board = activity.mFLayoutPuzzle;
			assertEquals(n * n, board.getChildCount());
			// A sorted copy that reads 0 to n²-1 proves positions is a permutation, with every
			// slot filled exactly once.
			int[] sorted = activity.positions.clone();
			Arrays.sort(sorted);
			for (int i = 0; i < sorted.length; i++) {
				assertEquals(i, sorted[i]);
			}
			assertTrue(board.getWidth() <= activity.mFLayoutBackground.getWidth());
			assertTrue(board.getHeight() <= activity.mFLayoutBackground.getHeight());
			// Tile width is the board width divided by the side in integer division: a 1000-px
			// board on side 3 expects 333-px tiles.
			assertEquals(board.getWidth() / n, board.getChildAt(0).getWidth());
		}
		int[] solved = new int[64];
		for (int i = 0; i < solved.length; i++) {
			solved[i] = i;
		}
		// The identity array is the solved order for the 64 tiles of XXXHard, and the shuffle must
		// not leave the board in it.
		assertFalse(Arrays.equals(solved, puzzle("XXXHard", 1).positions));
	}

	@Test
	public void droppedTileSwapsWithTheTileUnderItOrGoesBack() {
		ImagePuzzle activity = puzzle("Easy", 1);
		View tile = tileAtSlot(activity, 0);
		View other = tileAtSlot(activity, 4);
		int[] before = activity.positions.clone();

		// A drop far to the right of the board lands on no tile, so the tile goes back to slot 0
		// at (0,0) and positions is unchanged.
		drag(activity, tile, activity.mFLayoutPuzzle.getWidth() + 500, 10);
		assertEquals(0, tile.getLeft());
		assertEquals(0, tile.getTop());
		assertArrayEquals(before, activity.positions);

		int otherLeft = other.getLeft();
		int otherTop = other.getTop();
		// A drop on the centre of the slot-4 tile swaps the two: the dragged tile takes that
		// tile's place and the other moves to (0,0).
		drag(activity, tile, otherLeft + other.getWidth() / 2, otherTop + other.getHeight() / 2);
		assertEquals(otherLeft, tile.getLeft());
		assertEquals(otherTop, tile.getTop());
		assertEquals(0, other.getLeft());
		assertEquals(4, activity.positions[Integer.parseInt(tile.getTag().toString())]);
		assertEquals(0, activity.positions[Integer.parseInt(other.getTag().toString())]);

		// On a side of five, tiles 4 and 10 (first column of the third row) must still swap.
		activity = puzzle("Hard", 1);
		tile = tileWithTag(activity, 10);
		other = tileWithTag(activity, 4);
		// The slot tag 4 holds before the drag; after the swap, tag 10 must be in that slot.
		int slot = activity.positions[4];
		dragOnto(activity, tile, other);
		assertEquals(slot, activity.positions[10]);
	}

	private static void dragOnto(ImagePuzzle activity, View tile, View target) {
		drag(activity, tile, target.getLeft() + target.getWidth() / 2, target.getTop() + target.getHeight() / 2);
	}

	private static void chooseOnBack(ImagePuzzle activity, int item) {
		activity.onBackPressed();
		// Back opens a list dialog in which item 0 is Leave and item 1 is Stay.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("Leave", "Stay"), Arrays.asList(dialog.getItems()));
		dialog.clickOnItem(item);
	}

	@Test
	public void solvedBoardCongratulatesChecksShowsOptionsAndRecordsTheWin() {
		ImagePuzzle activity = puzzle("Easy", 2);
		int swaps = 0;
		// Each pass drags the tile tagged slot onto whatever tile sits in that slot, so the tile
		// lands in its own slot. Earlier slots are already right and are never touched again, so
		// the board ends solved and swaps counts the moves made.
		for (int slot = 0; slot < 9; slot++) {
			View tile = tileWithTag(activity, slot);
			View home = tileAtSlot(activity, slot);
			if (tile != home) {
				dragOnto(activity, tile, home);
				swaps++;
			}
		}

		assertEquals("Congratulations! Puzzle solved.", ShadowToast.getTextOfLatestToast());
		FrameLayout board = activity.mFLayoutPuzzle;
		// Nine tiles plus one ImageView added on solving, which must hold a drawable.
		assertEquals(10, board.getChildCount());
		assertNotNull(((ImageView) board.getChildAt(9)).getDrawable());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutOptions).getVisibility());
		// The key is Imgv2 plus image 2 plus modeEasy, the same key ImageAdapter reads for the
		// check mark.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences((String) null, Context.MODE_PRIVATE)
				.getBoolean("Imgv22modeEasy", false));
		// The move count must equal the swaps made; the time part varies, so only the text before
		// its value is matched.
		assertTrue(analyticsLog().contains("category: Easy, action: Win, label: Image: 2, Moves: " + swaps + ", Time: "));

		// Once the puzzle is solved, a drag no longer swaps tiles, so tag 0 stays in slot 0.
		dragOnto(activity, tileWithTag(activity, 0), tileWithTag(activity, 1));
		assertEquals(0, activity.positions[0]);

		chooseOnBack(activity, 0);
		assertTrue(activity.isFinishing());
		// Leaving a solved puzzle logs no Exit event, unlike leaving the unsolved one in the back
		// test.
		assertFalse(analyticsLog().contains("action: Exit"));
	}

	private static Button optionsButton(ImagePuzzle activity, int index) {
		return (Button) ((LinearLayout) activity.findViewById(R.id.linearLayoutOptions)).getChildAt(index);
	}

	@Test
	public void saveWritesTheWholeImageAsAJpeg() throws IOException {
		ImagePuzzle activity = puzzle("Medium", 2);

		// Option 0 is Save; for image 2 it writes 2.jpg into Cakes Puzzle on external storage.
		optionsButton(activity, 0).performClick();

		File folder = new File(Environment.getExternalStorageDirectory(), "Cakes Puzzle");
		byte[] jpeg = Files.readAllBytes(new File(folder, "2.jpg").toPath());
		// A JPEG file starts with the bytes FF D8. The decoded size must also equal mImage's,
		// which shows the whole image was saved rather than the board.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(jpeg, 2));
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(activity.mImage.getWidth(), saved.getWidth());
		assertEquals(activity.mImage.getHeight(), saved.getHeight());
		assertEquals("Saved in: " + folder + "/", ShadowToast.getTextOfLatestToast());
		assertTrue(analyticsLog().contains("category: Medium, action: Save Image, label: Image: 2"));
	}

	@Test
	public void shareSavesThenOffersTheFileToAChooser() {
		ImagePuzzle activity = puzzle("Hard", 3);

		// Option 1 is Share: it writes the file first, which the non-empty length check confirms,
		// and then wraps a SEND intent in a chooser titled Share.
		optionsButton(activity, 1).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File file = new File(Environment.getExternalStorageDirectory(), "Cakes Puzzle/3.jpg");
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(file.length() > 0);
	}

	@Test
	public void backAsksFirstStaysOnSecondItemAndLeavesOnFirst() {
		ImagePuzzle activity = puzzle("Easy", 4);

		// Item 1, Stay, closes the dialog and the puzzle stays open; item 0 then finishes the
		// activity and logs Exit for image 4.
		chooseOnBack(activity, 1);
		assertFalse(activity.isFinishing());

		chooseOnBack(activity, 0);
		assertTrue(activity.isFinishing());
		assertTrue(analyticsLog().contains("category: Easy, action: Exit, label: Image: 4"));
	}
}
