/*
 * Lets the player pick one of six difficulty modes and opens the image selector for it. play maps
 * the tapped button's id to a Mode and passes the mode's name in the "mode" extra, which the
 * selector turns back into a Mode with valueOf. seeAlso opens a store search for the publisher's
 * apps.
 */
package com.selvalor.cakes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ModesActivity extends Activity
{
	/**
	 * The constant names double as the text carried in intents, so renaming one changes the extra
	 * that the selector must parse.
	 */
	public enum Mode
	{
		Easy, Medium, Hard, XHard, XXHard, XXXHard
	};

	Mode	mMode		= Mode.Easy;
	int		mImageId	= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modes);

		updateButtonsTextSize();
	}

	public void play(View v)
	{
		// An id that matches no case keeps the mode already held in mMode, which starts as Easy.
		switch (v.getId())
		{
			case R.id.btnEasy:
				mMode = Mode.Easy;
				break;

			case R.id.btnMedium:
				mMode = Mode.Medium;
				break;

			case R.id.btnHard:
				mMode = Mode.Hard;
				break;

			case R.id.btnXHard:
				mMode = Mode.XHard;
				break;

			case R.id.btnXXHard:
				mMode = Mode.XXHard;
				break;

			case R.id.btnXXXHard:
				mMode = Mode.XXXHard;
				break;
		}

		Intent imagesIntent = new Intent(this, ImageSelectorActivity.class);
		Bundle b = new Bundle();
		b.putString("mode", mMode.toString());
		// mImageId is never changed in this class, so this extra is always 0 here.
		b.putInt("imageNum", mImageId);

		imagesIntent.putExtras(b);
		startActivity(imagesIntent);
	}
	
	public void seeAlso(View aView)
	{
		Intent goMarket = new Intent(Intent.ACTION_VIEW);
		goMarket.setData(Uri.parse("market://search?q=pub:" + getString(R.string.publisher_name)));
	
		startActivity(goMarket);
	}

	private void updateButtonsTextSize()
	{
		updateButtonTextSize(R.id.btnEasy);
		updateButtonTextSize(R.id.btnMedium);
		updateButtonTextSize(R.id.btnHard);
		updateButtonTextSize(R.id.btnXHard);
		updateButtonTextSize(R.id.btnXXHard);
		updateButtonTextSize(R.id.btnXXXHard);
	}
	
	private void updateButtonTextSize(int id)
	{
		Button button = (Button) findViewById(id);
	}
}
