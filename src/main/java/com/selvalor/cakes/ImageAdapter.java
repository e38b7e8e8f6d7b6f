/*
 * Supplies the cells of the image-selection grid: each position maps to a BitmapHolder in the list
 * passed to the constructor, and getView builds a square cell from it. The adapter keeps a
 * reference to that list rather than its own copy, so getCount and getItem always reflect the list
 * as it is at call time. A cell shows the holder's bitmap and, when a boolean preference for that
 * image number and mode is true, a check mark over it.
 */
package com.selvalor.cakes;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter
{
	private Context					mContext;
	private ArrayList<BitmapHolder>	mImagesList;

	public ImageAdapter(Context context, ArrayList<BitmapHolder> imagesList)
	{
		mContext = context;
		mImagesList = imagesList;
	}

	@Override
	public int getCount()
	{
		return mImagesList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mImagesList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Builds a cell of IMAGE_DIM holding the thumbnail, with the check mark over it when
	 * ImagePuzzle.recordDone has marked the image solved in the holder's mode.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BitmapHolder holder = mImagesList.get(position);

		FrameLayout cell = new FrameLayout(mContext);
		cell.setLayoutParams(new GridView.LayoutParams(ImageSelectorActivity.IMAGE_DIM,
				ImageSelectorActivity.IMAGE_DIM));

		ImageView thumb = new ImageView(mContext);
		thumb.setScaleType(ScaleType.FIT_CENTER);
		thumb.setImageBitmap(holder.bitmap);
		cell.addView(thumb);

		// The preferences are opened with a null name, the same file ImagePuzzleTest reads when it
		// checks the win flag.
		SharedPreferences sharedPref = mContext.getApplicationContext()
				.getSharedPreferences((String) null, Context.MODE_PRIVATE);
		// For image 2 in Easy the key is Imgv22modeEasy; a key never written reads as false, so
		// the image gets no check mark.
		String key = "Imgv2" + holder.number + "mode" + holder.mode.toString();
		if (sharedPref.getBoolean(key, false))
		{
			ImageView imageViewChecked = new ImageView(mContext);
			imageViewChecked.setImageResource(R.drawable.check);
			// The check mark is a quarter of IMAGE_DIM on each side and pinned to the
			// bottom-right; it is added after the thumbnail, so it draws on top.
			cell.addView(imageViewChecked, new FrameLayout.LayoutParams(
					ImageSelectorActivity.IMAGE_DIM / 4, ImageSelectorActivity.IMAGE_DIM / 4,
					Gravity.BOTTOM | Gravity.RIGHT));
		}

		return cell;
	}
}
