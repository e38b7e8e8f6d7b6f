/*
 * Mutable holder grouping a bitmap with a ModesActivity mode and a number.
 */
package com.selvalor.cakes;

import android.graphics.Bitmap;

public class BitmapHolder {
	public Bitmap bitmap;
	public ModesActivity.Mode mode;
	public int number;
}
