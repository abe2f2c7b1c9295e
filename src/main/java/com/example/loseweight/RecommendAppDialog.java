/*
 * Builds a vertical list with one row per app, each showing a picture, a name and a status line.
 * The list of apps depends on the "recmd" extra. onResume rewrites every status line each time the
 * screen returns, so installs made meanwhile show up. A click either opens a one-app OtherDialog,
 * launches the app or starts a download. A started download runs on a background thread, and while
 * it runs the shared MainActivity.mIsThreadRun flag turns further download clicks into a toast.
 */
package com.example.loseweight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.loseweight.utils.RecommendAppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * The recommend page. The extra "recmd" says which list it shows: "click", the apps of the
 * home screen's recommend strip, which it opens or downloads for MainActivity to install; or
 * "quit", the apps offered on leaving, each through an OtherDialog, with a quit button.
 */
public class RecommendAppDialog extends Activity {
	private ArrayList<MainActivity.AppDataItem> mItems;
	/**
	 * mStatus runs parallel to mItems: mStatus[i] is the status line of mItems.get(i), so both
	 * keep the same size and order.
	 */
	private TextView[] mStatus;
	private RecommendAppUtils mRecommendAppUtils;
	private boolean mQuit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommendappdialog);
		mRecommendAppUtils = RecommendAppUtils.newInstance(this);
		// Any other value, or a missing extra, selects the click list.
		mQuit = "quit".equals(getIntent().getStringExtra("recmd"));
		MainActivity.AppDataItem data = new MainActivity.AppDataItem();
		mItems = mQuit ? data.getRecmdQuitAppItems() : data.getAppDataItems();

		// An item whose picture address is empty, or whose picture fails to load, shows otherlogo
		// instead.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.otherlogo)
				.showImageOnFail(R.drawable.otherlogo).build();
		LinearLayout list = (LinearLayout) findViewById(R.id.applist);
		mStatus = new TextView[mItems.size()];
		for (int i = 0; i < mItems.size(); i++) {
			// Declared final so that each anonymous listener captures its own row's item.
			final MainActivity.AppDataItem item = mItems.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.recmd_item,
					list, false);
			ImageLoader.getInstance().displayImage(item.pic,
					(ImageView) view.findViewById(R.id.recmd_pic), options);
			((TextView) view.findViewById(R.id.recmd_name))
					.setText(item.appName);
			mStatus[i] = (TextView) view.findViewById(R.id.recmd_status);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					choose(item);
				}
			});
			list.addView(view);
		}
		// Focus goes to the first row so the d-pad can move through the list. An empty list leaves
		// focus where it was.
		if (list.getChildCount() > 0) {
			list.getChildAt(0).requestFocus();
		}

		View quit = findViewById(R.id.quit);
		if (mQuit) {
			quit.setVisibility(View.VISIBLE);
			quit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(RecommendAppDialog.this, "recmd_quit");
					// RESULT_OK goes back to the activity that started this screen for a result.
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only the first, so each status follows the current
		// install state.
		for (int i = 0; i < mItems.size(); i++) {
			mStatus[i].setText(mRecommendAppUtils.appInstalledOrNot(this,
					mItems.get(i).pkg) ? R.string.app_installed
					: R.string.app_notinstalled);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void choose(MainActivity.AppDataItem item) {
		MobclickAgent.onEvent(this, "recmd_choose", item.pkg);
		// The checks run in this order. Quit mode opens a dialog whatever the install state. An
		// installed app is launched. A running download blocks a new one. Only then does a
		// download start.
		if (mQuit) {
			ArrayList<MainActivity.AppDataItem> app = new ArrayList<MainActivity.AppDataItem>();
			app.add(item);
			new OtherDialog(this, R.style.dialog, app).show();
		} else if (mRecommendAppUtils.appInstalledOrNot(this, item.pkg)) {
			Intent launch = getPackageManager().getLaunchIntentForPackage(
					item.pkg);
			// getLaunchIntentForPackage gives null for a package without a launcher activity, and
			// then the click does nothing.
			if (launch != null) {
				startActivity(launch);
			}
		} else if (MainActivity.mIsThreadRun) {
			Toast.makeText(this, R.string.app_downloading, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this, R.string.app_downloadstart,
					Toast.LENGTH_SHORT).show();
			download(item);
		}
	}

	/**
	 * Downloads the item's apk in the background. A whole file is handed to
	 * MainActivity.installApk through the "UpdateService" preferences.
	 */
	private void download(final MainActivity.AppDataItem item) {
		// The flag is set on the UI thread before the thread starts. A second click that arrives
		// before the thread runs already sees it.
		MainActivity.mIsThreadRun = true;
		// The application context is kept because the thread can outlive this activity.
		final Context context = getApplicationContext();
		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = new File(Environment.getExternalStorageDirectory(),
						item.pkg + ".apk");
				// Both preferences are written only after save returns true. After a failed save,
				// appDownedOrNot still reports the app as not downloaded.
				if (SimpleHttpClient.save(item.url, file)) {
					context.getSharedPreferences("UpdateService",
							Context.MODE_PRIVATE).edit()
							.putString(item.pkg, file.getPath())
							.putBoolean("needInstall", true).apply();
					context.getSharedPreferences(
							RecommendAppUtils.DOWNLOADED, Context.MODE_PRIVATE)
							.edit().putBoolean(item.pkg, true).apply();
				}
				// The flag is cleared whether or not the save worked, so a failed download does
				// not block the next one.
				MainActivity.mIsThreadRun = false;
			}
		}).start();
	}
}
