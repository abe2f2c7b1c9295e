/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent), which no registry
 * serves. There is no update server here: a check finds no update and says so in the log.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	private static boolean sUpdateOnlyWifi = true;

	/**
	 * Here this changes only the log text.
	 */
	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		sUpdateOnlyWifi = updateOnlyWifi;
	}

	public static void update(Context context) {
		Log.d(TAG, "update (only wifi: " + sUpdateOnlyWifi + "): no update");
	}
}
