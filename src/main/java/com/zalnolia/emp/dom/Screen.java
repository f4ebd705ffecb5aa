/*
 * Static screen metrics shared by the program; requestHeight copies the default display's pixel
 * height into mHeight, and the other fields keep their initial values unless other code assigns
 * them.
 */
package com.zalnolia.emp.dom;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Screen {
	
	public static String mFlag = "flag";
	public static int mWidth = 0;
	public static int mHeight = 0;
	public static int mDpi = 0;
	
	public static int mStatusBarHeight = 0;
	public static int mAppBodyHeight = 0;

	public static void requestHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mHeight = dm.heightPixels;
	}
}
