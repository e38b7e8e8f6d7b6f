/*
 * Shows a grid of numbered thumbnail images for the difficulty mode passed in by the caller, and
 * starts the puzzle screen for the tapped image. onCreate builds the BitmapHolder list from
 * assets, sizes the grid by screen width and wires the click handler. The click handler may
 * request an interstitial ad and launches the puzzle with request code 1; onActivityResult then
 * shows the ad if it has finished loading. The ad listener and the lifecycle hooks report events
 * to analytics, and onDestroy recycles every loaded thumbnail bitmap.
 */
package com.selvalor.cakes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectorActivity extends FragmentActivity
{
	/**
	 * Nominal width in pixels of one grid cell; the column count is the screen width divided by
	 * this value.
	 */
	public final static int	IMAGE_DIM	= 300;

	/**
	 * Holds one entry per image, with index i holding image number i+1; the click handler relies
	 * on this order to turn a grid position back into an image number.
	 */
	ArrayList<BitmapHolder>	mImagesList	= new ArrayList<BitmapHolder>();
	private GridView		mImagesGridView;
	private ModesActivity.Mode	mMode		= ModesActivity.Mode.Easy;
	private InterstitialAd interstitial;
	/**
	 * Reloaded from the images_count integer resource on every onCreate, so the static value
	 * always follows the resource.
	 */
	private static int		IMAGES_COUNT = 0;

	private void initializeAnalytics()
	{
		AnalyticsManager tm = AnalyticsManager.getInstance(this);
		
		Tracker t = tm.getTracker(AnalyticsManager.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name));

		t.enableAdvertisingIdCollection(true);
		t.enableAutoActivityTracking(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_selector);

		// The ad object must exist before any tap can reach interstitial.loadAd in the item
		// listener.
		initializeAd();
		initializeAnalytics();
		
		RateMeMaybe rmm = new RateMeMaybe(this);
		rmm.setPromptMinimums(3, 3, 3, 3);
		rmm.run();

		IMAGES_COUNT = getResources().getInteger(R.integer.images_count);
		
		// The caller must supply a "mode" extra whose text is exactly one Mode constant name, as
		// ModesActivity does; valueOf throws otherwise, and getExtras returns null when the intent
		// carries no extras.
		mMode = ModesActivity.Mode.valueOf(getIntent().getExtras().get("mode").toString());

		mImagesGridView = (GridView) findViewById(R.id.gridViewImages);

		// Image numbers start at 1 and run through IMAGES_COUNT inclusive, so a count of 0 gives
		// an empty grid; a thumbnail that fails to load is stored as a null bitmap.
		for (int i=1; i<=IMAGES_COUNT; i++)
		{
			BitmapHolder b = new BitmapHolder();
			b.bitmap = getImageFromAssets(this, i, "thumbs");
			b.mode = mMode;
			b.number = i;
			
			mImagesList.add(b);
		}


		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ImageAdapter adapter = new ImageAdapter(this, mImagesList);

		mImagesGridView.setAdapter(adapter);

		// Integer division drops the remainder: a screen 1080 px wide gives 1080 / 300 = 3
		// columns.
		int noOfColumns = metrics.widthPixels / IMAGE_DIM;
		mImagesGridView.setNumColumns(noOfColumns);
		mImagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
			{
				// AdsManager decides whether enough time has passed since the last request; the
				// time is stored before loading, so the next tap is measured from this one.
				if (AdsManager.getInstance().isLegalToRequestAd())
		        {
		            Log.d(UiManager.TAG, "AdRequested: Now");      
		            AdsManager.getInstance().setLastAdRequestTime(System.currentTimeMillis());
		            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
		          
		            interstitial.loadAd(adRequest);
		        }

				Intent i = new Intent(ImageSelectorActivity.this, ImagePuzzle.class);
				Bundle b = new Bundle();
				b.putString("mode", mMode.toString());
				// Grid positions are zero-based while image numbers start at 1, so position 0
				// opens image 1.
				b.putInt("imageNum", position+1);
				i.putExtras(b);

				// Request code 1 is the value onActivityResult checks to show the interstitial
				// once the puzzle returns.
				startActivityForResult(i, 1);
				
				// The label joins LABEL_WIN_IMAGE with the one-based image number, for example
				// image 3 for position 2.
				AnalyticsManager.getInstance(ImageSelectorActivity.this).sendEventToAnalytics(mMode.toString(), AnalyticsManager.Event_GAME_START, AnalyticsManager.LABEL_WIN_IMAGE + (position+1));
				
			}
		});
	}

    private void initializeAd()
    {
    	interstitial = new InterstitialAd(this);
    	interstitial.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
    	interstitial.setAdListener(adListener);
	}
    
    /**
     * Assigned by a field initializer, which runs before onCreate, so it is already set when
     * initializeAd attaches it; each callback sends one analytics event under the interstitial
     * category.
     */
    private AdListener adListener = new AdListener()
    {
  	  @Override
  	  public void onAdLoaded()
  	  {
  		  AnalyticsManager.getInstance(ImageSelectorActivity.this).sendEventToAnalytics(AnalyticsManager.CATEGORY_INTERSTITIAL_AD, AnalyticsManager.Event_AD_LOADED, mMode.toString());
  	  }

  	  @Override
  	  public void onAdFailedToLoad(int errorCode)
  	  {
  		  String errorMessage = "";
  		  // Maps the four known error codes to their names; any other code leaves the analytics
  		  // label empty.
  		  switch (errorCode)
  		  {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorMessage = "ERROR_CODE_INTERNAL_ERROR";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorMessage = "ERROR_CODE_INVALID_REQUEST";
				break;
       	 	case AdRequest.ERROR_CODE_NETWORK_ERROR:
       		 errorMessage = "ERROR_CODE_NETWORK_ERROR";
       		 break;
        	case AdRequest.ERROR_CODE_NO_FILL:
        		 errorMessage = "ERROR_CODE_NO_FILL";
        		 break;

			default:
				break;
			}
  		  
       	  AnalyticsManager.getInstance(ImageSelectorActivity.this).sendEventToAnalytics(AnalyticsManager.CATEGORY_INTERSTITIAL_AD, AnalyticsManager.Event_AD_FAILD, errorMessage);
  	  }

  	  @Override
  	  public void onAdOpened()
  	  {
       	  AnalyticsManager.getInstance(ImageSelectorActivity.this).sendEventToAnalytics(AnalyticsManager.CATEGORY_INTERSTITIAL_AD, AnalyticsManager.Event_AD_OPENED, mMode.toString());
  	  }

  	  @Override
  	  public void onAdClosed()
  	  {
       	  AnalyticsManager.getInstance(ImageSelectorActivity.this).sendEventToAnalytics(AnalyticsManager.CATEGORY_INTERSTITIAL_AD, AnalyticsManager.Event_AD_CLOSED, mMode.toString());
  	  }

  	  @Override
  	  public void onAdLeftApplication()
  	  {
       	  AnalyticsManager.getInstance(ImageSelectorActivity.this).sendEventToAnalytics(AnalyticsManager.CATEGORY_INTERSTITIAL_AD, AnalyticsManager.Event_AD_CLICKED, mMode.toString());
  	  }
  	};
    
	@Override
	protected void onResume()
	{
		// A fresh adapter over the same list is attached on every resume, which makes the grid
		// rebuild its views.
		ImageAdapter adapter = new ImageAdapter(this, mImagesList);
		mImagesGridView.setAdapter(adapter);
		super.onResume();
	}
	
	public static Bitmap getImageFromAssets(Context context, int num, String path)
	{
		// The pattern pads to at least three integer digits, so 7 becomes 007 and 42 becomes 042,
		// giving paths such as thumbs/007.jpg.
		DecimalFormat formatter = new DecimalFormat("#000.###");
		// The formatter follows the default locale, which is why its digits are mapped to ASCII
		// before the asset path is built.
		String filename = path + "/" + arabicToEnglishNumber(formatter.format(num)) + ".jpg";

		Bitmap bitmap = null;
		try
		{
			// get input stream
			InputStream ims = context.getAssets().open(filename);
			// load image as Bitmap
			bitmap = BitmapFactory.decodeStream(ims);
			ims.close();
		}
		catch(IOException ex)
		{
	        // A missing or unreadable asset is logged and yields null instead of an exception, so
	        // every caller must accept a null bitmap.
	        Log.e("getImageFromAssets", ex.getMessage());
	        return null;
		}
		
		return bitmap;
	}

	// Locale-formatted numbers may contain Arabic-Indic digits; map them to ASCII digits
	private static String arabicToEnglishNumber(String arabicStr)
	{
		List<Character> arabic = new ArrayList<Character>();
		arabic.add('٠');
		arabic.add('١');
		arabic.add('٢');
		arabic.add('٣');
		arabic.add('٤');
		arabic.add('٥');
		arabic.add('٦');
		arabic.add('٧');
		arabic.add('٨');
		arabic.add('٩');

		char[] english =
		{
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
		};
		StringBuilder englishStr = new StringBuilder();
		for (int i = 0; i < arabicStr.length(); i++)
		{
			// Each digit's position in the list equals its value, so indexOf picks the matching
			// ASCII digit; characters not in the list are copied unchanged.
			if (arabic.contains(arabicStr.charAt(i)))
			{
				englishStr.append(english[arabic.indexOf(arabicStr.charAt(i))]);
			}
			else
			{
				englishStr.append(arabicStr.charAt(i));
			}
		}
		return englishStr.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a return from the puzzle started with request code 1 triggers the ad.
		if (requestCode == 1)
		{
			displayInterstitial();
		}
	}

	public void displayInterstitial()
	{
		// The ad is shown only if the earlier load has finished; otherwise nothing is shown on
		// this return.
		if (interstitial.isLoaded())
			interstitial.show();
	}

	@Override
	protected void onDestroy()
	{
		// Recycling frees each thumbnail's pixel memory; entries whose asset failed to load hold
		// null and are skipped.
		for (BitmapHolder item : mImagesList)
		{
			if (item.bitmap != null)
				item.bitmap.recycle();
		}

		mImagesList = null;
		mImagesGridView = null;

		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
   @Override
   protected void onStart()
   {
      // Paired with reportActivityStop in onStop, so analytics sees each visible period of this
      // screen.
      GoogleAnalytics.getInstance(this).reportActivityStart(this);
      super.onStart();
   }    

   @Override
   protected void onStop()
   {
     GoogleAnalytics.getInstance(this).reportActivityStop(this);
     super.onStop();
   }	
}
