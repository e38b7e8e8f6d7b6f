/*
 * Holds the log tag that ImageSelectorActivity uses for its ad debug messages.
 */
package com.selvalor.cakes;

public class UiManager
{
	protected static final String TAG = "Puzzle";

	public static int sDist = 0;
}
