/*
 * Tests the launcher screen. launch resolves the package's launch intent, asserts that it targets
 * ModesActivity and starts that activity. The tests then check each button's text and the intent
 * each click starts. MODE_BUTTONS lists the six button ids in the order of ModesActivity.Mode, so
 * index i pairs a button with Mode.values()[i].
 */
package com.selvalor.cakes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModesActivityTest {

	private static final int[] MODE_BUTTONS = { R.id.btnEasy, R.id.btnMedium, R.id.btnHard,
			R.id.btnXHard, R.id.btnXXHard, R.id.btnXXXHard };

	static ModesActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selvalor.cakes");
		assertEquals(ModesActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(ModesActivity.class, launcher).setup().get();
	}

	@Test
	public void startShowsTheModeAndSeeAlsoButtonsWithTheirWords() {
		ModesActivity activity = launch();

		String[] words = { "Easy", "Medium", "Hard", "X Hard", "XX Hard", "XXX Hard" };
		for (int i = 0; i < MODE_BUTTONS.length; i++) {
			assertEquals(words[i], ((Button) activity.findViewById(MODE_BUTTONS[i])).getText().toString());
		}
		assertEquals("See also", ((Button) activity.findViewById(R.id.btnSeeAlso)).getText().toString());
	}

	@Test
	public void eachModeButtonOpensTheImageSelectorWithItsMode() {
		ModesActivity activity = launch();

		for (int i = 0; i < MODE_BUTTONS.length; i++) {
			activity.findViewById(MODE_BUTTONS[i]).performClick();

			// getNextStartedActivity takes each intent off the queue, so each pass of the loop
			// sees only the intent its own button started.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(ImageSelectorActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(ModesActivity.Mode.values()[i].toString(), started.getStringExtra("mode"));
		}
	}

	@Test
	public void seeAlsoOpensThePublishersStorePage() {
		ModesActivity activity = launch();

		activity.findViewById(R.id.btnSeeAlso).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The button opens a store search for the publisher, not the app's own details page.
		assertEquals("market://search?q=pub:Selvalor", started.getDataString());
	}
}
