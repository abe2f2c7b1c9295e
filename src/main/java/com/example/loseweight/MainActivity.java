/*
 * Runs the main screen: a paged grid of video entries, four per page, shown through a two-view
 * ViewSwitcher, with each entry opening the player. onCreate reads list.json and the two
 * recommendation lists from a previously downloaded private file, or from the bundled asset when
 * that fails. It then starts a background refresh of list.json that reparses the list and rebuilds
 * the pages, plus downloads of both recommendation lists that are only parsed on a later onCreate.
 * The install channel from the manifest and remote config parameters decide whether self-update
 * runs and whether the training button and the recommendation badge, hint, counter and animation
 * are shown. Preference flags "isClicked", "isNewApp", "feedbackCount" and the daily first-login
 * time tie the back key, the recommendation page and the hint animation together.
 */
package com.example.loseweight;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.example.loseweight.utils.JsonUtils;
import com.example.loseweight.utils.RecommendAppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	static final String TAG = "MAINACTIVITY";
	static final int QUIT = 0;
	/**
	 * 3 minutes in milliseconds (1000 * 60 * 3 = 180000); back presses within this span after
	 * applicationStartTime feed the feedbackCount counter.
	 */
	static final long APPLICATION_QUIT_TIME = 1000 * 60 * 3;
	static final int URL_CONNECTION_READ_TIMEOUT = 30000;
	static final int URL_CONNECTION_TIMEOUT = 8000;
	/* 开辟推荐网络获取后台线程 */
	public static boolean mIsThreadRun = false;
	/* 判断是否隐藏推荐 */
	private static boolean mNotRecmdMark = false;

	/**
	 * Compared against the channel after lowercasing and trimming, unlike the remote HIDE_CHANNEL
	 * list, which is matched exactly.
	 */
	private String[] mNotUpdateArray;
	private String[] mNotRecmdArray;

	public static final int NUMBER_PER_SCREEN = 4;

	public CanvasView mCanvasView;
	public DisplayImageOptions mOptions;
	public SharedPreferences.Editor editor;
	public ViewSwitcher mSwitcher;
	public ImageView mAppImage;
	public TextView mVersionText;
	public TextView mAppNotInstalled;
	private TextView mDianjitishi;
	private ImageView mRecmdAnimation;
	public ImageView mShowImage;
	public ImageView mPromptPoint;
	public LinearLayout mDownApp;
	public ImageView mApppoint;
	public TextView mAppText;
	public Button btnTraining;

	private int mScreenNo = 0;
	private int mScreenCount = 0;
	private int mCurrentScreenNo = 0;
	LinearLayout mPointLinearLayout;
	AddPoint mPageIndicator;
	/**
	 * Static lists shared with AppDataItem's accessors; parseAppJson and parseRecmdQuitJson clear
	 * and refill them in place.
	 */
	private static ArrayList<AppDataItem> mAppItems = new ArrayList<MainActivity.AppDataItem>();
	private static ArrayList<AppDataItem> mRecmdQuitAppItems = new ArrayList<MainActivity.AppDataItem>();
	private RecommendAppUtils mRecommendAppUtils;
	public SharedPreferences mDownloadedSharedPreferences;
	public SharedPreferences mSharedPreferences;
	/**
	 * Used as a preference key, not as a flag value: prompt() stores "true" under the key named
	 * "false", and onCreate hides mPromptPoint once any value exists there.
	 */
	public String PREFERENCES_prompt = "false";
	/**
	 * Read from "total_watch_time" in onCreate and again in every onResume; change() passes it to
	 * the canvas arc.
	 */
	public long mTotalWatchTime;
	private JsonUtils jsonUtils;
	private RecommendAppUtils recommendAppUtils;
	private String umeng;
	private String SURPRISE_SWITCH;
	private boolean isTodayFirstLogin;
	private long mFirstLoginInTime;
	/**
	 * Created only by startRecmdAnimation; both downapp variants end it when the user opens the
	 * recommendation page.
	 */
	private ObjectAnimator mObjectAnimator;

	static Boolean TAPJOY_PLAY = false;
	TrainingWukongVideoView mVideoView = null;

	private boolean isFirst = true;
	/**
	 * Set near the end of onCreate; onBackPressed measures the APPLICATION_QUIT_TIME window from
	 * it.
	 */
	private long applicationStartTime = 0;

	/**
	 * Video entries in list.json order; an entry for page p and slot s sits at index p *
	 * NUMBER_PER_SCREEN + s, which play() relies on.
	 */
	private ArrayList<DataItem> mItems = new ArrayList<MainActivity.DataItem>();
	/**
	 * Maps each video name to its "isnew" text. It is loaded from JsonUtils in onCreate, and
	 * parseJson adds only names not yet present, so a "false" written by play() survives later
	 * list reloads.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	/**
	 * One list.json entry. api and txurl stay null when absent, adstart defaults to "0" and isnew
	 * to "false" (see parseJson).
	 */
	public static class DataItem {
		public String name;
		public String key;
		public String pic;
		public String url;
		public String type;
		public String api;
		public String txurl;
		public String note;
		public String adstart;
		public String isnew;
	}

	/**
	 * One recommended app entry. Both parsers set appStatus to 1, and the accessors return the
	 * shared static lists themselves from any instance.
	 */
	public static class AppDataItem {
		public String appName;
		public String pic;
		public String url;
		public String pkg;
		public int appStatus;

		public ArrayList<AppDataItem> getRecmdQuitAppItems() {
			return mRecmdQuitAppItems;
		}

		public ArrayList<AppDataItem> getAppDataItems() {
			return mAppItems;
		}

	}

	/**
	 * Order matters here. The layout must be set before any findViewById, the stored new-flag map
	 * must be loaded before parseJson merges into it, parseJson must fill mItems before setPoint
	 * counts pages, and setPoint must create mPageIndicator before initViewSwitcher uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		/** 增加友盟后台设置，动态控制一些功能 */
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);
		// The window feature has to be requested before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏

		this.setContentView(R.layout.activity_main);

		mVersionText = (TextView) findViewById(R.id.version);

		String versionname = getVersion(this);

		mVersionText.setText(getResources().getString(R.string.version)
				+ versionname);

		mCanvasView = (CanvasView) findViewById(R.id.canvas);
		mShowImage = (ImageView) findViewById(R.id.show);
		mPromptPoint = (ImageView) findViewById(R.id.promptpoint);
		mDianjitishi = (TextView) findViewById(R.id.dianjitishi);
		
		btnTraining = (Button)findViewById(R.id.button_training);
		
		mDownloadedSharedPreferences = getSharedPreferences("downloaded",
				Activity.MODE_PRIVATE);
		mRecommendAppUtils = RecommendAppUtils.newInstance(this);
		mAppNotInstalled = (TextView) findViewById(R.id.appnotinstalled);
		mApppoint = (ImageView) findViewById(R.id.apppoint);
		mRecmdAnimation = (ImageView) findViewById(R.id.recmd_animation);
		jsonUtils = new JsonUtils(this);
		// A null result keeps the empty map created at field initialisation.
		HashMap<String, String> kept = jsonUtils.parseJson();
		if (kept != null) {
			map = kept;
		}

		/*
		 * 取渠道号
		 */
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Channel name from the manifest meta-data; it drives all the channel checks below.
		umeng = appInfo.metaData.getString("UMENG_CHANNEL");

		// HIDE_CHANNEL is read as a list of channel names separated by the platform line
		// separator, each compared exactly with the channel.
		String hideChannel = MobclickAgent.getConfigParams(this,
				"HIDE_CHANNEL");
		SURPRISE_SWITCH = MobclickAgent.getConfigParams(this, "SURPRISE_SWITCH");
		// A missing or empty remote value is treated as "off", which hides every recommendation
		// view in the branch below.
		if (TextUtils.isEmpty(SURPRISE_SWITCH)) {
			SURPRISE_SWITCH = "off";
		}
		// 判断当前是否在隐藏的more更新按钮
		boolean umengMark = false;
		mNotUpdateArray = new String[] { "huantv",
				"chuangwei", "chuangweiott", "xiaomi" };
		mNotRecmdArray = new String[] { "huantv",
				"chuangwei", "chuangweiott", "anzhuoshangdian", "xiaomi",
				"shafa" };

		String[] umengArray = hideChannel
				.split(System.getProperty("line.separator"));
		for (int i = 0; i < umengArray.length; i++) {
			if (umeng.equals(umengArray[i])) {
				umengMark = true;
				break;
			}
		}
		for (int i = 0; i < mNotUpdateArray.length; i++) {
			if (umeng.toLowerCase().trim()
					.equals(mNotUpdateArray[i])) {
				umengMark = true;
				break;
			}
		}
		// umengMark is true when the channel is in the remote hide list or in mNotUpdateArray.
		// Those channels skip the self-update check and lose the training button.
		if (!umengMark) {
			// Lets the update check run on any network, not only Wi-Fi.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
		}else{
			btnTraining.setVisibility(View.GONE);
		}

		for (int i = 0; i < mNotRecmdArray.length; i++) {
			if (umeng.toLowerCase().trim().equals(mNotRecmdArray[i])) {
				mNotRecmdMark = true;
				break;
			}
		}
		mSharedPreferences = getSharedPreferences("PlaySharedPreferences",
				Activity.MODE_PRIVATE);
		// 判断第一次使用小强，显示操作提示
		String point = mSharedPreferences.getString(PREFERENCES_prompt, null);

		mTotalWatchTime = mSharedPreferences.getLong("total_watch_time", 0);
		Log.v(TAG, "MAINACITIVITY:" + mTotalWatchTime);

		if (point != null) {
			mPromptPoint.setVisibility(View.GONE);
		}
		mSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		// Two screen views alternate in the switcher. initViewSwitcher, nextPage and prevPage read
		// each view's SwitcherItem back from its tag.
		SwitcherItem item1 = new SwitcherItem(this);
		SwitcherItem item2 = new SwitcherItem(this);
		mSwitcher.addView(item1.mScreenView);
		mSwitcher.addView(item2.mScreenView);
		mPointLinearLayout = (LinearLayout) findViewById(R.id.point);
		mAppText = (TextView) findViewById(R.id.downappname);
		mDownApp = (LinearLayout) findViewById(R.id.downapp);
		mAppImage = (ImageView) findViewById(R.id.downapppic);
		// Each read prefers the copy downloaded on an earlier run and falls back to the bundled
		// asset (see getJsonFromAsset).
		String jsonStr = getJsonFromAsset("list.json");
		String recmdclick = getJsonFromAsset("recmdclick.json");

		String recmdquit = getJsonFromAsset("recmdquit.json");
		// Memory and disk caching are off, so the show image is fetched anew each time. The
		// showtext drawable stands in for an empty URI or a failed load.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.showtext)
				.showImageOnFail(R.drawable.showtext).cacheInMemory(false)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		// 先加载 项目默认展示图片
		ImageLoader.getInstance().displayImage(
				"http://down.videoapp.example/showtext/showtext.png", mShowImage,
				mOptions);

		String hideRcmd = MobclickAgent.getConfigParams(this, "HIDE_RCMD");
		String[] rcmdArray = hideRcmd
				.split(System.getProperty("line.separator"));
		boolean rcmdMark = false;
		/** 判断渠道号是否是小点点推荐的隐藏渠道 */
		for (int i = 0; i < rcmdArray.length; i++) {
			if (umeng.equals(rcmdArray[i])) {
				rcmdMark = true;
				break;
			}
		}
		// Channels listed in HIDE_RCMD keep mDownApp at its layout visibility. The switch and
		// blacklist checks below can still force it INVISIBLE for any channel.
		if (!rcmdMark) {
			mDownApp.setVisibility(View.VISIBLE);
		}

		/** 判断小点点surprise是否被关闭 */
		if (SURPRISE_SWITCH.toLowerCase().trim().equals("off")) {
			mDownApp.setVisibility(View.INVISIBLE);
			mApppoint.setVisibility(View.INVISIBLE);
			mAppNotInstalled.setVisibility(View.INVISIBLE);
			mDianjitishi.setVisibility(View.GONE);
			mRecmdAnimation.setVisibility(View.GONE);
			// 对于黑名单渠道清除小点图标
		} else if (mNotRecmdMark) {
			mDownApp.setVisibility(View.INVISIBLE);
			mApppoint.setVisibility(View.INVISIBLE);
			mAppNotInstalled.setVisibility(View.INVISIBLE);
			mDianjitishi.setVisibility(View.GONE);
			mRecmdAnimation.setVisibility(View.GONE);
		} else {
			// 判断出否首次进推荐小点点
			if (mSharedPreferences.getBoolean("isNewApp", true)) {
				// 是 显示小点点动画
				mApppoint.setVisibility(View.VISIBLE);
			} else {
				mApppoint.setVisibility(View.GONE);
			}
		}

		// The bundled or cached list is shown at once; JsonTask below replaces it after the
		// refresh.
		parseJson(jsonStr);
		setPoint();
		initViewSwitcher();
		parseAppJson(recmdclick);

		parseRecmdQuitJson(recmdquit);

		// 初始化下载主程序的UI
		mAppText.setText(getString(R.string.txt_recommend_info));

		// The "chuangwei" channel gets its own list URL resource. Both branches also queue the two
		// recommendation downloads on AsyncTask's shared executor; those only write files, so new
		// recommendation lists take effect on a later onCreate.
		mJsonTask = new JsonTask();
		if (umeng.equals("chuangwei")) {
			mJsonTask.execute(getString(R.string.chuangweilist));
			// 开启异步更新线程
			AsyncTask.execute(AppListSyncRunnable);
			AsyncTask.execute(RecmdquitListSyncRunnable);
		} else {
			mJsonTask.execute(getString(R.string.list));
			// 开启异步更新线程
			AsyncTask.execute(AppListSyncRunnable);
			AsyncTask.execute(RecmdquitListSyncRunnable);
		}

		// 获取屏幕分辨率，并上传服务器
		DisplayMetrics metric = new DisplayMetrics();
		MainActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		int dpi = metric.densityDpi;

		String valuesType = MainActivity.this.getString(R.string.valuestype);

		// For example, a 1920x1080 screen at 320 dpi sends "1920|1080|320|" followed by the
		// valuestype string.
		String screenParameter = width + "|" + height + "|" + dpi + "|"
				+ valuesType;
		MobclickAgent.onEvent(MainActivity.this, "screen_parameter",
				screenParameter);

		applicationStartTime = System.currentTimeMillis();
		mFirstLoginInTime = mSharedPreferences.getLong("fristLoginInTime", 0);
		editor = mSharedPreferences.edit();

		// With the default of 0, the stored time is never today, so a first run counts as the
		// first login of the day. That day's first login stores the time and sets isClicked true,
		// which keeps the hint animation looping; later logins the same day set it false.
		if (DateUtils.isToday(mFirstLoginInTime)) {
			// 今天已经登录过
			isTodayFirstLogin = false;
			mSharedPreferences.edit().putBoolean("isClicked", false).apply();
		} else {
			isTodayFirstLogin = true;
			mFirstLoginInTime = applicationStartTime;
			editor.putLong("fristLoginInTime", mFirstLoginInTime).apply();
			mSharedPreferences.edit().putBoolean("isClicked", true).apply();
		}

		/** 判断今天内是否是第一次登陆推荐Activity，是播放动画 */
		if (isTodayFirstLogin && !mNotRecmdMark) {
			startRecmdAnimation();
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mSharedPreferences = getSharedPreferences("PlaySharedPreferences",
				Activity.MODE_PRIVATE);
		mTotalWatchTime = mSharedPreferences.getLong("total_watch_time", 0);
		if (mTotalWatchTime < 0) {
			mTotalWatchTime = 0;
		}
		change();
		if (!mNotRecmdMark) {
			installApk();
			refreshNotDownloadApp();
		}

		MobclickAgent.onResume(this);
	}

	/**
	 * 刷新显示未安装应用列表
	 */
	public void refreshNotDownloadApp() {
		// 显示未安装应用个数
		int count = 0;
		for (int i = 0; i < mAppItems.size(); i++) {
			if (mRecommendAppUtils.appDownedOrNot(mAppItems.get(i))) {

				count++;
			}
		}

		if (count == 0) {
			mAppNotInstalled.setVisibility(View.GONE);
		} else {
			mAppNotInstalled.setText(count
					+ getString(R.string.appnotinstalled));
			mAppNotInstalled.setVisibility(View.VISIBLE);
			mApppoint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			downapp();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 物理返回事件
	 * 
	 */
	public void onBackPressed() {
		int count = mSharedPreferences.getInt("feedbackCount", 0);
		long currentTime = System.currentTimeMillis();
		if ((currentTime - applicationStartTime) < APPLICATION_QUIT_TIME) {

			count++;
			mSharedPreferences.edit().putInt("feedbackCount", count).apply();

			if (count == 1 || count == 3) {
				FeedBackDialog feedBackDialog = new FeedBackDialog(this,
						R.style.quit);
				feedBackDialog.show();

			} else {
				if (SURPRISE_SWITCH.toLowerCase().trim().equals("off")) {

					MengDialog quitDialog = new MengDialog(MainActivity.this,
							R.style.quit);
					quitDialog.show();

				} else if (mNotRecmdMark) {
					MengDialog quitDialog = new MengDialog(MainActivity.this,
							R.style.quit);
					quitDialog.show();

				} else {

					MobclickAgent.onEvent(this, "dialog");
					Intent intent = new Intent(this, RecommendAppDialog.class);
					intent.putExtra("recmd", "quit");
					startActivityForResult(intent, QUIT);

				}
			}
			
		} else {

			if (SURPRISE_SWITCH.toLowerCase().trim().equals("off")) {

				MengDialog quitDialog = new MengDialog(MainActivity.this,
						R.style.quit);
				quitDialog.show();

			} else if (mNotRecmdMark) {
				MengDialog quitDialog = new MengDialog(MainActivity.this,
						R.style.quit);
				quitDialog.show();

			} else {

				MobclickAgent.onEvent(this, "dialog");
				Intent intent = new Intent(this, RecommendAppDialog.class);
				intent.putExtra("recmd", "quit");
				startActivityForResult(intent, QUIT);

			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case QUIT:
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 重新设置弧形
	 */
	public void change() {
		mCanvasView.setWatchProgress(mTotalWatchTime);
	}

	public interface ImageProgressCallback {

		int getImageProgress(int percent);
	}

	/**
	 * 继续
	 */
	public void onContinue() {
		MobclickAgent.onEvent(this, "continue");
	}

	/**
	 * 退出
	 */
	public void onQuit() {
		MobclickAgent.onEvent(this, "quit");

		super.onBackPressed();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(getPackageName());

	}

	/**
	 * Page count is a ceiling division: 10 items give 10 / 4 + 1 = 3 pages, 8 give 2, and an empty
	 * list gives 0. A new AddPoint indicator is built on each call.
	 */
	public void setPoint() {
		if (mItems.size() % NUMBER_PER_SCREEN == 0) {
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN;
		} else
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN + 1;
		mPageIndicator = new AddPoint(this, mPointLinearLayout, mScreenCount);

	}

	// 获取jason
	public String getJsonFromAsset(String jsonname) {
		String json = "";
		boolean mark = true;
		try {
			FileInputStream ins = openFileInput(jsonname);
			json = SimpleHttpClient.convertStreamToString(ins);
		} catch (Exception e) {
			mark = false;
			MobclickAgent.onEvent(this, "dirfailure");

		}

		if (mark == false) {

			json = "";
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader bf;
			try {
				bf = new BufferedReader(new InputStreamReader(getAssets().open(
						jsonname)));
				String line;
				while ((line = bf.readLine()) != null) {
					stringBuilder.append(line);
				}

				json = stringBuilder.toString();
				bf.close();
			} catch (IOException e) {
				e.printStackTrace();
				MobclickAgent.onEvent(this, "assetfailure");

			}

		}

		return json;
	}

	/**
	 * Refreshes list.json off the UI thread; the null result is ignored. onPostExecute runs on the
	 * UI thread and rereads whatever copy getJsonFromAsset finds. It clears mItems so parseJson
	 * does not append duplicates, then rebuilds the page count and the current page at
	 * mCurrentScreenNo.
	 */
	class JsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String jsonUrl = params[0];
			SimpleHttpClient.download(jsonUrl, "list.json", MainActivity.this);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			String jsonStr = getJsonFromAsset("list.json");
			mItems.clear();
			parseJson(jsonStr);
			setPoint();
			initViewSwitcher();
		}
	}

	/**
	 * The keys name, pic, url, type, note and key are required. A missing one throws, and the
	 * catch ends the loop, so earlier entries stay in mItems but writeToLocal is skipped. Names
	 * already in map keep their stored flag; new names take the entry's isnew value.
	 */
	public void parseJson(String v) {
		try {
			JSONArray json = new JSONArray(v);
			for (int i = 0; i < json.length(); i++) {
				JSONObject j = json.getJSONObject(i);
				String name = j.getString("name");
				String pic = j.getString("pic");
				String url = j.getString("url");
				String type = j.getString("type");
				String note = j.getString("note");
				String api = null;
				String txurl = null;
				String key = j.getString("key");
				String adstart = "0";
				String isnew = "false";
				if (j.has("api")) {
					api = j.getString("api");
				}
				if (j.has("txurl")) {
					txurl = j.getString("txurl");
				}
				if (j.has("adstart"))
					adstart = j.getString("adstart");
				if (j.has("isnew")) {
					isnew = j.getString("isnew");
				}
				DataItem item = new DataItem();
				item.name = name;
				item.pic = pic;
				item.url = url;
				item.type = type;
				item.api = api;
				item.txurl = txurl;
				item.note = note;
				item.key = key;
				item.adstart = adstart;
				item.isnew = isnew;

				mItems.add(item);

				if (map != null && !map.containsKey(name)) {
					map.put(name, isnew);
				} else if (map == null) {
					map.put(name, isnew);
				}

			}

			jsonUtils.writeToLocal(map);

		} catch (Exception e1) {

			e1.printStackTrace();
		}

	}

	/**
	 * 解析推荐进入推荐页的json
	 * 
	 * @param v
	 */
	public void parseAppJson(String v) {
		mAppItems.clear();
		try {
			JSONArray json = new JSONArray(v);
			for (int i = 0; i < json.length(); i++) {
				JSONObject j = json.getJSONObject(i);
				String name = j.getString("name");
				String pic = j.getString("pic");
				String pkg = j.getString("pkg");
				String url = j.getString("url");

				AppDataItem item = new AppDataItem();
				item.appName = name;
				item.pic = pic;
				item.pkg = pkg;
				item.url = url;
				item.appStatus = 1;

				mAppItems.add(item);

			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 解析推荐退出推荐页的json
	 * 
	 * @param v
	 */
	public void parseRecmdQuitJson(String v) {
		mRecmdQuitAppItems.clear();
		try {
			JSONArray json = new JSONArray(v);
			for (int i = 0; i < json.length(); i++) {
				JSONObject j = json.getJSONObject(i);
				String name = j.getString("name");
				String pic = j.getString("pic");
				String pkg = j.getString("pkg");
				String url = j.getString("url");

				AppDataItem item = new AppDataItem();
				item.appName = name;
				item.pic = pic;
				item.pkg = pkg;
				item.url = url;
				item.appStatus = 1;

				mRecmdQuitAppItems.add(item);

			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Fills the visible switcher view with page mCurrentScreenNo and focuses its first cell. It
	 * needs mPageIndicator from setPoint.
	 */
	public void initViewSwitcher() {
		mPageIndicator.setCurrentPage(mCurrentScreenNo);

		SwitcherItem switcherItem = (SwitcherItem) mSwitcher.getCurrentView()
				.getTag();
		switcherItem.setNext(mCurrentScreenNo, mItems);
		switcherItem.l1.requestFocus();

	}

	/**
	 * Does nothing on the last page: with 3 pages and mScreenNo at 2, the guard 2 < 2 fails. The
	 * hidden view is filled before showNext so the slide reveals the new page.
	 */
	public void nextPage() {

		if (mScreenNo < mScreenCount - 1) {
			mSwitcher.setInAnimation(this, R.anim.slide_in_right);
			mSwitcher.setOutAnimation(this, R.anim.slide_out_left);
			mScreenNo += 1;
			mCurrentScreenNo = mScreenNo;
			SwitcherItem switcherItem = (SwitcherItem) mSwitcher.getNextView()
					.getTag();
			mPageIndicator.setCurrentPage(mScreenNo);
			switcherItem.setNext(mScreenNo, mItems);
			mSwitcher.showNext();

		}

	}

	/**
	 * With two children, getNextView is the hidden view, which is filled with the previous page
	 * before showPrevious. Focus goes to its last cell l4, next to where the user came from.
	 */
	public void prevPage() {

		if (mScreenNo > 0) {
			mSwitcher.setInAnimation(this, R.anim.slide_in_left);
			mSwitcher.setOutAnimation(this, R.anim.slide_out_right);

			mScreenNo -= 1;
			mCurrentScreenNo = mScreenNo;
			SwitcherItem switcherItem = (SwitcherItem) mSwitcher.getNextView()
					.getTag();
			mPageIndicator.setCurrentPage(mScreenNo);
			switcherItem.setprev(mScreenNo, mItems);

			mSwitcher.showPrevious();
			switcherItem.l4.requestFocus();

		}

	}

	/**
	 * item is the slot on the current page; page 2, slot 3 reads mItems index 2 * 4 + 3 = 11. If
	 * the stored new-flag for the name is "true", it is saved as "false" so the entry is no longer
	 * marked new.
	 */
	void play(int item) {
		String name = mItems.get(mScreenNo * NUMBER_PER_SCREEN + item).name;
		String url = mItems.get(mScreenNo * NUMBER_PER_SCREEN + item).url;
		String type = mItems.get(mScreenNo * NUMBER_PER_SCREEN + item).type;
		String api = mItems.get(mScreenNo * NUMBER_PER_SCREEN + item).api;
		String txurl = mItems.get(mScreenNo * NUMBER_PER_SCREEN + item).txurl;
		String note = mItems.get(mScreenNo * NUMBER_PER_SCREEN + item).note;
		String key = mItems.get(mScreenNo * NUMBER_PER_SCREEN + item).key;
		String adstart = mItems.get(mScreenNo * NUMBER_PER_SCREEN + item).adstart;

		MobclickAgent.onEvent(this, "drama", name);
		Intent i = new Intent();
		i.setClass(this, PlayerActivity.class);
		i.putExtra("com.wukongtv.player.stream_title", name);
		i.putExtra("com.wukongtv.player.stream_uri", url);
		i.putExtra("com.wukongtv.player.stream_type", type);
		i.putExtra("com.wukongtv.player.stream_api", api);
		i.putExtra("com.wukongtv.player.stream_tx", txurl);
		i.putExtra("com.wukongtv.player.stream_note", note);
		i.putExtra("com.wukongtv.player.stream_key", key);
		i.putExtra("com.wukongtv.player.stream_adstart", adstart);
		i.putExtra("not recmd", mNotRecmdMark);
		// 判断是否是新剧集
		HashMap<String, String> videoMap = jsonUtils.parseJson();
		if (videoMap != null) {
			String value = videoMap.get(name);
			if ("true".equals(value)) {

				videoMap.put(name, "false");
				jsonUtils.writeToLocal(videoMap);
			}
		}
		startActivity(i);

	}

	/**
	 * 提示操作
	 * 
	 * @param v
	 */
	public void prompt(View v) {
		MobclickAgent.onEvent(this, "prompt_button");
		String versionname = getVersion(this);
		String url = "http://static.videoapp.example/prompt/index.html?"
				+ versionname;

		HtmlDialog htmlDialog = new HtmlDialog(this, R.style.htmldialog, url);
		htmlDialog.show();

		editor = mSharedPreferences.edit();
		editor.putString(PREFERENCES_prompt, "true");
		editor.apply();
		mPromptPoint.setVisibility(View.GONE);
	}

	/**
	 * 提示操作
	 * 
	 */
	public void prompt() {
		MobclickAgent.onEvent(this, "prompt_menu");
		String versionname = getVersion(this);
		String url = "http://static.videoapp.example/prompt/index.html?"
				+ versionname;

		HtmlDialog htmlDialog = new HtmlDialog(this, R.style.htmldialog, url);
		htmlDialog.show();

		editor = mSharedPreferences.edit();
		editor.putString(PREFERENCES_prompt, "true");
		editor.apply();
		mPromptPoint.setVisibility(View.GONE);

	}

	// 获取基本信息

	public String getVersion(Context context) {

		String versionName;
		try {

			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			versionName = pi.versionName;

		} catch (NameNotFoundException e) {

			e.printStackTrace();
			versionName = context.getString(R.string.version_unknown);

		}

		return versionName;

	}

	/**
	 * 
	 * 更多控制选项框
	 */

	public void more(View v) {
		MoreDialog moreDialog = new MoreDialog(this, R.style.dialog);

		moreDialog.show();

	}

	/**
	 * 
	 * 充值界面
	 */
	public void other(View v) {
		MobclickAgent.onEvent(this, "goumai_dialog");
		String url = "http://static.videoapp.example/shop";

		BuyDialog buyDialog = new BuyDialog(this, R.style.htmldialog, url);
		buyDialog.show();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = buyDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

	}

	/**
	 * 
	 * 下载主程序
	 */

	public void downapp(View v) {
		// 判断是否点击了推荐
		if (mSharedPreferences.getBoolean("isClicked", false)) {
			mSharedPreferences.edit().putBoolean("isClicked", false).apply();
			if (mObjectAnimator != null) {
				mObjectAnimator.end();
			}
		}

		Intent intent = new Intent(MainActivity.this, RecommendAppDialog.class);

		intent.putExtra("recmd", "click");

		startActivity(intent);
		MobclickAgent.onEvent(this, "recmd_show_recmd_page");
		mApppoint.setVisibility(View.GONE);
		// 修改是否首次点击标志
		mSharedPreferences.edit().putBoolean("isNewApp", false).apply();

	}

	public void downapp() {

		// 判断是否点击了推荐
		if (mSharedPreferences.getBoolean("isClicked", false)) {
			mSharedPreferences.edit().putBoolean("isClicked", false).apply();
			if (mObjectAnimator != null) {
				mObjectAnimator.end();
			}
		}

		Intent intent = new Intent(MainActivity.this, RecommendAppDialog.class);

		intent.putExtra("recmd", "click");

		startActivity(intent);
		MobclickAgent.onEvent(this, "recmd_show_recmd_page");
		mApppoint.setVisibility(View.GONE);

	}
	
	
	/**
	 * The main screen finishes after starting the training screen, so back from training does not
	 * return here.
	 */
	public void training(View v)
	{
		MobclickAgent.onEvent(this, "training");
		Intent i = new Intent(this,TrainingActivity.class);
		i.putExtra("com.example.loseweight.training_mark", "true");
		startActivity(i);
		
		finish();
	}

	/**
	 * 更新安装包的安装
	 */
	public void installApk() {

		SharedPreferences sharedPreferences = MainActivity.this
				.getSharedPreferences("UpdateService",
						Context.MODE_PRIVATE);
		boolean isNeedInstall = sharedPreferences.getBoolean("needInstall",
				false);
		if (isNeedInstall) {
			for (int j = 0; j < mAppItems.size(); j++) {
				if (!mRecommendAppUtils.appInstalledOrNot(this,
						mAppItems.get(j).pkg)) {
					if ((sharedPreferences.getString(mAppItems.get(j).pkg, null) != null)) {
						// 尝试安装
						File file = new File(sharedPreferences.getString(
								mAppItems.get(j).pkg, null));
						if (file.exists()) {
							Intent installIntent = new Intent(
									Intent.ACTION_VIEW);
							installIntent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								MainActivity.this.startActivity(installIntent);
							} catch (Exception e) {
							}

						}

						// 将读取到的path清空
						sharedPreferences.edit()
								.putString(mAppItems.get(j).pkg, null).apply();

					}
				}
			}

			// 读取完将标志位关闭
			sharedPreferences.edit().putBoolean("needInstall", false).apply();
		}

	}

	// 首次进入主界面推荐动画
	private void startRecmdAnimation() {
		// 推荐动画,动画结束后如果点击了推荐则重新执行动画，
		// 如果没有则在结束后结束动画
		mRecmdAnimation.setVisibility(View.VISIBLE);
		mObjectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(this,
				R.anim.translatexanimator);
		mObjectAnimator.setTarget(mRecmdAnimation);
		mObjectAnimator.start();
		mObjectAnimator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mSharedPreferences.getBoolean("isClicked", true)) {
					animation.setStartDelay(1000);
					animation.start();
				} else {
					mRecmdAnimation.setVisibility(View.GONE);
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

		});

	}

	/**
	 * Runs on AsyncTask's executor and saves the recommendation list for this package as the
	 * private file recmdclick.json, which getJsonFromAsset prefers on the next start.
	 */
	private Runnable AppListSyncRunnable = new Runnable() {

		@Override
		public void run() {

			String packageName = null;
			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						MainActivity.this.getPackageName(), 0);
				packageName = info.packageName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			SimpleHttpClient.download("https://down.videoapp.example/tuijianapk/"
					+ packageName + ".recmdclick.json", "recmdclick.json",
					MainActivity.this);
		}
	};

	/**
	 * Same as AppListSyncRunnable but for recmdquit.json, the list shown by the quit-time
	 * recommendation page.
	 */
	private Runnable RecmdquitListSyncRunnable = new Runnable() {

		@Override
		public void run() {

			String packageName = null;
			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						MainActivity.this.getPackageName(), 0);
				packageName = info.packageName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			SimpleHttpClient.download("https://down.videoapp.example/tuijianapk/"
					+ packageName + ".recmdquit.json", "recmdquit.json",
					MainActivity.this);

		}
	};
	/**
	 * A fresh task is created in each onCreate, since an AsyncTask instance can be executed only
	 * once.
	 */
	private JsonTask mJsonTask;

}
