package com.example.loseweight.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.example.loseweight.MainActivity;

/**
 * Tells whether a recommended app is installed, or still to be downloaded.
 */
public class RecommendAppUtils {
	/** Preferences that hold the package of each app whose apk was downloaded. */
	public static final String DOWNLOADED = "downloaded";
	private Context mContext;

	private RecommendAppUtils(Context context) {
		mContext = context;
	}

	public static RecommendAppUtils newInstance(Context context) {
		return new RecommendAppUtils(context);
	}

	/**
	 * Uses the context passed in, not mContext; a package not found gives false.
	 */
	public boolean appInstalledOrNot(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True while the item's app is neither installed nor downloaded. */
	public boolean appDownedOrNot(MainActivity.AppDataItem item) {
		// A package recorded in DOWNLOADED counts as downloaded whether or not its apk is still
		// there.
		return !appInstalledOrNot(mContext, item.pkg)
				&& !mContext.getSharedPreferences(DOWNLOADED,
						Context.MODE_PRIVATE).contains(item.pkg);
	}
}
