/*
 * Plays a training video from a stream key, type, title and API address passed as intent extras:
 * FetchStreamTask asks the API for stream URLs on a background thread and plays the first one in
 * TrainingWukongVideoView. A main-thread Handler polls playback every second to hide the buffering
 * overlay once the position advances. A slower message, armed on each buffering start, can swap in
 * an MP4 address if buffering drags on. Buffering counts, buffering time and watch time are
 * gathered per visible period and reported to MobclickAgent in onPause, which also saves the
 * current item and position to SharedPreferences. A broadcast receiver finishes the screen when
 * the display turns off or connectivity is lost, and playback errors are retried by rebuilding the
 * m3u8 URL and seeking back to mLastPosition.
 */
package com.example.loseweight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own completion, seek-complete and info listener. videoPlay registers the completion
 * and info callbacks, while rePlay keeps whatever listeners are already set.
 */
public class TrainingPlayerActivity extends Activity implements OnCompletionListener, OnSeekCompleteListener,
        OnInfoListener {

    /* intent extra keys */
    public static final String PLAYING_POSITION = "com.wukongtv.player.playing_progress";
    /**
     * Required extra: its value is the key passed to Util.getM3u8Url on error retries, on
     * completion and as the fetch fallback, and to Util.getMp4 for the resolution switch.
     */
    public static final String PLAY_URI = "com.wukongtv.player.stream_uri";
    public static final String PLAY_URI_AQY = "";
    public static final String TOTAL_WATCH_TIME = "total_watch_time";
    /**
     * Also required; it is always passed together with the PLAY_URI value when an m3u8 URL is
     * built.
     */
    public static final String PLAY_TYPE = "com.wukongtv.player.stream_type";
    public static final String PLAY_TITLE = "com.wukongtv.player.stream_title";
    public static final String PLAY_NUM = "com.wukongtv.player.stream_num";
    /**
     * Address handed to FetchStreamTask; a missing or empty value logs an event and finishes the
     * activity before any playback starts.
     */
    public static final String PLAY_API = "com.wukongtv.player.stream_api";
    public static final String PLAY_MP4 = "com.wukongtv.player.stream_mp4";

    /**
     * When this extra is false, playback resumes from the position onPause saved under "time"; an
     * absent extra counts as true and starts from 0.
     */
    public static final String PLAY_MARK = "com.wukongtv.player.stream_mark";

    /**
     * Preferences file that onPause overwrites on every pause with the current item, its position
     * in milliseconds and the running watch-time total.
     */
    public static final String PREFERENCES_TITLE = "PlaySharedPreferences";
    public static final String PREFERENCES_URL = "url";
    public static final String PREFERENCES_URI_AQY = "";
    public static final String PREFERENCES_TYPE = "type";
    public static final String PREFERENCES_NUM = "num";
    public static final String PREFERENCES_NAME = "name";

    /**
     * Milliseconds within which a second Back press exits instead of showing the quit toast again.
     */
    private static final int BACK_PRESSED_INTERVAL = 2500;

    /**
     * Image-loader options rebuilt on each onCreate, with memory and disk caching off and the
     * loadingmore drawable for empty or failed URIs.
     */
    public static DisplayImageOptions mOptions;
    // 开始起播的时间
    private long mStartTime = 0;
    // 按键按下的时间
    public static long PLAY_KEYDOWN = 0;

    // 缓冲的总次数
    private int mBufferFrequency = 0;
    // 开始缓冲的时间点，以毫秒为单位
    private long mBufferStartTime = 0;
    // 缓冲的总时间，以毫秒为单位
    private long mTotalBufferingTime = 0;

    public static boolean mIsThreadRun = false;

    private View mBufferingIcon;
    private ImageView mBufferingSpin;
    private TextView mTitleText;
    private TextView mExitText;
    private TextView mBufferingText;

    private Handler mDelayHandler;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Looked up from the layout in onCreate and then shared by the handler, the listeners, the
     * receiver and every task.
     */
    public TrainingWukongVideoView mVideoView;

    private SharedPreferences mSharedPreferences;
    private Editor mEditor;
    private Toast mQuitToast;

    /**
     * Milliseconds. It is the seek target used by videoPlay and rePlay, and also the previous
     * sample that the MSG_CHECK poll compares against and overwrites every second.
     */
    int mLastPosition = 0;
    /**
     * One-second poll message that re-posts itself until onDestroy or the Back exit path removes
     * it.
     */
    public static final int MSG_CHECK = 2081;
    /**
     * Posted 6 s after a buffering start and cancelled when buffering ends. While buffering lasts,
     * it re-posts every 4 s until the key-press check allows a resolution change.
     */
    public static final int MSG_CHECK_SLOW = 2082;

    /**
     * Starts false and records the overlay state, so showBufferingAnimation only acts when the
     * requested state differs.
     */
    private boolean mBufferingShowing;

    // 播放出错后的重试次数
    private int mRetryTimes = 0;
    // 当前视频是否为优酷地址
    private boolean mIsYoukuAddr = true;
    private String mYoukuID;
    private String mAiqiyiID;
    private String mType;
    private String mTitle;
    private String mNum;
    private String mApi;
    private Boolean mMark;
    /**
     * Set once, by the first poll that sees playback advance. onPause uses it to decide whether
     * buffering percentages are reported.
     */
    boolean mPlayed = false;
    /**
     * Stays non-null after the first slow-buffer switch because nothing clears it, so
     * MSG_CHECK_SLOW can start at most one switch per activity.
     */
    private ChangeResolutionTask mChangeTask;
    private HuaweiMp4Task mHuaweiTask;
    public MoreTvDialog mMoretvdialog;
    /**
     * Written by the getjson thread, then read on the main thread when message 291 arrives.
     */
    public String response;

    @SuppressLint({ "ShowToast", "NewApi" })
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.training_player_videoview);

        // Registered here and unregistered in onDestroy; it reacts to screen on, screen off and
        // connectivity changes.
        screenStatReceiver = new ScreenStatReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);// 屏幕点亮
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);// 屏幕关闭
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 网络
        registerReceiver(screenStatReceiver, intentFilter);

        // Reused by stringForTime, which empties the builder before every format so results do not
        // pile up.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        mVideoView = (TrainingWukongVideoView) findViewById(R.id.surface_view);
        mBufferingIcon = findViewById(R.id.buffering);
        mBufferingSpin = (ImageView) findViewById(R.id.buffering_spin);

        Intent intent = this.getIntent();
        mYoukuID = intent.getStringExtra(PLAY_URI);
        if (null == mYoukuID) {
            finish();
        }
        mAiqiyiID = intent.getStringExtra(PLAY_URI_AQY);
        mType = intent.getStringExtra(PLAY_TYPE);
        if (mType == null) {
            finish();
        }

        mTitle = intent.getStringExtra(PLAY_TITLE);
        if (mTitle == null) {
            mTitle = "";
        }

        mNum = intent.getStringExtra(PLAY_NUM);
        if (mNum == null) {
            mNum = "";
        }

        mApi = intent.getStringExtra(PLAY_API);
        if (mApi == null) {
            mApi = "";
        }

        // getBooleanExtra falls back to true, so without the extra the saved position is not
        // loaded.
        mMark = intent.getBooleanExtra(PLAY_MARK, true);

        mQuitToast = Toast.makeText(this, R.string.player_quit_toast, Toast.LENGTH_SHORT);
        mQuitToast.setGravity(Gravity.CENTER, 0, 0);

        mSharedPreferences = getSharedPreferences(PREFERENCES_TITLE, MODE_PRIVATE);
        // The "time" value is whatever position onPause last stored, in milliseconds, for the item
        // recorded alongside it.
        if (!mMark) {
            mLastPosition = mSharedPreferences.getInt("time", 0);
        }

        // Playback only ever starts through this task; its onPostExecute calls videoPlay with the
        // first URL.
        if (!TextUtils.isEmpty(mApi)) {
            new FetchStreamTask().execute(mApi);
        } else {
            MobclickAgent.onEvent(this, "error_null");
            finish();
        }

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer pMediaPlayer, int pWhat, int pExtra) {

                // The platform's server-died error is never retried. Other errors
                // rebuild the URL from mYoukuID and mType and replay from mLastPosition, up to
                // RETRY_TIMES (3) times. After that the error is only reported. Returning true
                // keeps the view from handling the error itself.
                if (pWhat != MediaPlayer.MEDIA_ERROR_SERVER_DIED && mRetryTimes < RETRY_TIMES) {
                    mRetryTimes++;
                    String uri = Util.getM3u8Url(mYoukuID, mType);
                    MobclickAgent.onEvent(TrainingPlayerActivity.this, "retry", mRetryTimes);
                    rePlay(uri);
                } else {
                    String s = pWhat + "|" + pExtra;
                    MobclickAgent.onEvent(TrainingPlayerActivity.this, "error", s);
                    MobclickAgent.onEvent(TrainingPlayerActivity.this, "error_drama", mTitle);
                }
                return true;
            }
        });

        mTitleText = (TextView) findViewById(R.id.title_text);
        mExitText = (TextView) findViewById(R.id.tuichu_text);
        mTitleText.setText(mTitle);
        mBufferingText = (TextView) findViewById(R.id.buffering_text);
        // The overlay is shown from the start and stays until the poll sees the position move past
        // the last sample.
        showBufferingAnimation(true);
        mStartTime = System.currentTimeMillis();

        // Created on the main thread, so all three message kinds run there: the poll, the
        // slow-buffer check and the getjson result (291).
        mDelayHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                boolean result = true;

                if (msg.what == MSG_CHECK) {
                    // Hides the overlay once only: playback running, not buffering, and ahead of
                    // the last sample. Example: samples of 0 and then 980 ms while playing set
                    // mPlayed and hide it.
                    if (mVideoView.isPlaying() && !mVideoView.isBuffering()
                            && mVideoView.getCurrentPosition() > mLastPosition && !mPlayed) {
                        mPlayed = true;
                        showBufferingAnimation(false);
                    }
                    int currentPosition = mVideoView.getCurrentPosition();
                    mLastPosition = currentPosition;
                    int duration = mVideoView.getDuration();
                    // Re-posting keeps the poll chain alive; it stops only when MSG_CHECK is
                    // removed.
                    mDelayHandler.sendEmptyMessageDelayed(MSG_CHECK, 1000);

                } else {
                    if (msg.what == MSG_CHECK_SLOW) {
                        // Switches only once at least 6.5 s have passed since PLAY_KEYDOWN.
                        // Example: with the key pressed 3 s ago, it checks again in 4 s, at 7 s,
                        // and then switches.
                        if (System.currentTimeMillis() - PLAY_KEYDOWN > 6500) {
                            // Only when mIsYoukuAddr is set and no switch has been started yet;
                            // returning here ends the re-post chain.
                            if (mIsYoukuAddr && mChangeTask == null) {
                                mChangeTask = new ChangeResolutionTask();
                                mChangeTask.execute(mYoukuID);
                            }
                            return result;
                        }
                        mDelayHandler.sendEmptyMessageDelayed(MSG_CHECK_SLOW, 4000);
                    } else if (msg.what == 291) {

                        // Parses the body stored by getjson and appends the resulting items to
                        // mItems.
                        parseJson(response);
                    }
                    // Returning false for these messages lets the Handler's own handleMessage run
                    // after this callback.
                    result = false;
                }

                return result;
            }
        });

        // Starts the one-second poll chain that drives the overlay and mLastPosition.
        mDelayHandler.sendEmptyMessageDelayed(MSG_CHECK, 1000);

        mRetryTimes = 0;

        mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loadingmore)
                .showImageOnFail(R.drawable.loadingmore).cacheInMemory(false).cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /**
     * Runs the blocking sendGet on a plain thread and hands the body back through message 291, so
     * parseJson and the mItems updates happen on the main thread.
     */
    public void getjson() {

        new Thread() {

            public void run() {

                String indexUrl = "http://openapi.moretv.com.cn/openApi/Service/Position?page=index";
                response = TrainingPlayerActivity.this.sendGet(indexUrl, null);
                mDelayHandler.sendEmptyMessage(291);
            };
        }.start();
    }

    /**
     * Blocking GET with fixed headers. Each response line is appended after a newline, so a
     * non-empty body starts with a newline. Any exception is printed, and whatever was read so far
     * is returned, which may be the empty string.
     */
    public String sendGet(String url, String param) {

        String result = "";
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            URLConnection conn = realUrl.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = conn.getHeaderFields();

            // Response headers are only written to standard output.
            for (String key : map.keySet()) {
                System.out.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += "\n" + line;
            }
        } catch (Exception e) {
            System.out.println("error:" + e);
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Expects an object whose "position" object holds a "positionItems" array, and reads exactly
     * its first three entries. For each entry it copies title, value and link_data into a new
     * DataItem, leaving null for any missing key. Fewer than three entries or malformed JSON
     * throws a JSONException, which is caught and printed, and items added before the failure stay
     * in mItems.
     */
    public void parseJson(String response) {

        try {

            JSONObject jsonobject = new JSONObject(response);
            if (jsonobject.has("position")) {
                String position = jsonobject.getString("position");
                JSONObject positionobject = new JSONObject(position);
                if (positionobject.has("positionItems")) {
                    String positionItems = positionobject.getString("positionItems");

                    JSONArray jsonarray = new JSONArray(positionItems);
                    for (int i = 0; i < 3; i++) {
                        JSONObject positionItemsobject = jsonarray.getJSONObject(i);
                        String Name = null;

                        if (positionItemsobject.has("title")) {
                            Name = positionItemsobject.getString("title");
                        }
                        String Pic = null;

                        if (positionItemsobject.has("value")) {
                            Pic = positionItemsobject.getString("value");
                        }
                        String Api = null;
                        if (positionItemsobject.has("link_data")) {
                            Api = positionItemsobject.getString("link_data");
                        }
                        DataItem dataItem = new DataItem();
                        dataItem.Name = Name;
                        dataItem.Pic = Pic;
                        dataItem.Api = Api;
                        mItems.add(dataItem);

                    }
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * Example: 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s, giving "1:02:05"; 65000 ms has no
     * hours and gives "01:05".
     */
    private String stringForTime(long timeMs) {

        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format(
                "%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Used for the first stream. It sets the path, registers this activity for completion and info
     * events, then seeks to mLastPosition before starting.
     */
    public void videoPlay(String uri) {

        mVideoView.setVideoPath(uri);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.requestFocus();
        mVideoView.seekTo(mLastPosition);
        mVideoView.start();
    }

    /**
     * Same as videoPlay except that listeners are left as they are; error retries and the
     * resolution switch use it.
     */
    public void rePlay(String uri) {

        mVideoView.setVideoPath(uri);
        mVideoView.requestFocus();
        mVideoView.seekTo(mLastPosition);
        mVideoView.start();
    }

    ScreenStatReceiver screenStatReceiver;

    @Override
    protected void onDestroy() {
        if (screenStatReceiver != null) {
            unregisterReceiver(screenStatReceiver);
        }
        // Stops the poll and slow-buffer chains so neither touches the video view after
        // destruction.
        mDelayHandler.removeMessages(MSG_CHECK);
        mDelayHandler.removeMessages(MSG_CHECK_SLOW);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Seconds since the last onResume, added to the stored running total. Example: a stored
        // 120 plus a visit of 45.8 s writes 165.
        long endtime = System.currentTimeMillis() - mStartTime;
        endtime = endtime / 1000;
        long totalWatchTime = mSharedPreferences.getLong(TOTAL_WATCH_TIME, 0);
        totalWatchTime += endtime;
        mEditor = mSharedPreferences.edit();
        int position = mVideoView.getCurrentPosition();
        mEditor.putString(PREFERENCES_URL, mYoukuID);
        mEditor.putString(PREFERENCES_TYPE, mType);
        mEditor.putString(PREFERENCES_NUM, mNum);
        mEditor.putInt("time", position);
        mEditor.putLong(TOTAL_WATCH_TIME, totalWatchTime);
        mEditor.putString(PREFERENCES_NAME, mTitle);
        mEditor.putString(PREFERENCES_URI_AQY, mAiqiyiID);
        mEditor.apply();

        // Closes any open buffering interval so its time is reported and counted before the
        // statistics below.
        sendBufferTime();
        String frequency = String.valueOf(mBufferFrequency);
        if (mBufferFrequency != 0)
            MobclickAgent.onEvent(this, "buffer_frequency", frequency);
        // Buffering percentages are sent when playback has started or the visit lasted at least
        // 1000 seconds; otherwise the visit length is reported as not played.
        if (mPlayed || endtime >= 1000) {
            sendTotalTimeStatistics();
        } else {
            MobclickAgent.onEvent(this, "notplayed", String.valueOf(endtime));
        }
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * A user-initiated switch away, such as pressing Home, dismisses the dialog if one is set and
     * ends the activity.
     */
    @Override
    protected void onUserLeaveHint() {

        if (mMoretvdialog != null) {
            mMoretvdialog.dismiss();
        }
        if (!isFinishing()) {
            finish();
        }

        super.onUserLeaveHint();
    }

    /**
     * Example: 12 s of buffering over 48 s gives 12000*100/48000 = 25. That value is sent as the
     * total and, being under 60 s but not 30 s, as buffer_percent_60. A visit of 60 s or more
     * sends only the total.
     */
    private void sendTotalTimeStatistics() {
        long totalTime = System.currentTimeMillis() - mStartTime;
        long bufferingPercent = (totalTime == 0) ? 0 : ((mTotalBufferingTime * 100) / totalTime);
        if (totalTime != 0)
            MobclickAgent.onEvent(this, "total_buffer_percent", String.valueOf(bufferingPercent));

        if (totalTime < 30 * 1000)
            MobclickAgent.onEvent(this, "buffer_percent_30", String.valueOf(bufferingPercent));
        else if (totalTime < 60 * 1000)
            MobclickAgent.onEvent(this, "buffer_percent_60", String.valueOf(bufferingPercent));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The count of buffering starts, the buffering time and the watch time are per visible
        // period: they are reset here and reported in onPause.
        mBufferFrequency = 0;
        mTotalBufferingTime = 0;
        mStartTime = System.currentTimeMillis();
    }

    private long currentBackPressedTime = 0;

    @Override
    public void onBackPressed() {
        // A first press, or any press more than 2.5 s after the last one, shows the toast and arms
        // the window; a second press inside the window exits.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis();
            mQuitToast.show();
        } else {
            // On devices whose lowercased model plus host contains the checked text, playback and
            // every handler message are stopped explicitly before finishing.
            String device = Build.MODEL.toLowerCase() + Build.HOST.toLowerCase();

            if (device.contains("mibox")) {
                if (mVideoView != null) {
                    mVideoView.stopPlayback();
                }
                if (mDelayHandler != null) {
                    mDelayHandler.removeCallbacksAndMessages(null);
                }
            }
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            int position = savedInstanceState.getInt(PLAYING_POSITION, 0);
            // A saved position of 0 is ignored. Otherwise videoPlay starts there once the stream
            // is fetched.
            if (position != 0 && mVideoView != null) {
                mLastPosition = position;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved only while isInPlaybackState reports true; otherwise nothing is written and a
        // restore falls back to 0, which is ignored.
        if (mVideoView != null && mVideoView.isInPlaybackState()) {
            outState.putInt(PLAYING_POSITION, mVideoView.getCurrentPosition());
        }
        super.onSaveInstanceState(outState);
    }

    public static final int RETRY_TIMES = 3;

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Always restarts from 0 on the m3u8 URL built from the key and type, whatever stream was
        // playing, so playback loops.
        String uri = Util.getM3u8Url(mYoukuID, mType);
        mVideoView.setVideoPath(uri);
        mVideoView.seekTo(0);
        mVideoView.start();

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    /**
     * Each buffering start is counted and timed, shows the overlay and arms the slow check. Each
     * end closes the interval, cancels the check, hides the overlay and resets its text. 1005 and
     * 1006 are treated like start and end. Returning false leaves default handling in place.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            case 1005:
                mBufferFrequency++;
                mBufferStartTime = System.currentTimeMillis();
                showBufferingAnimation(true);
                mDelayHandler.sendEmptyMessageDelayed(MSG_CHECK_SLOW, 6000);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            case 1006:
                sendBufferTime();
                mDelayHandler.removeMessages(MSG_CHECK_SLOW);
                showBufferingAnimation(false);
                mBufferingText.setText(R.string.player_buffering_text);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Buckets the open interval for reporting and adds it to mTotalBufferingTime, counting
     * anything under 1 s as 1 s. Example: 3.4 s reports "2-5" and adds 3400, while 300 ms reports
     * "0-2" and adds 1000. Clearing mBufferStartTime makes a second call without a new start do
     * nothing, so onPause and the buffering-end event can both call it.
     */
    private void sendBufferTime() {
        if (mBufferStartTime != 0) {
            long bufferTime = System.currentTimeMillis() - mBufferStartTime;
            if (bufferTime > 0 && bufferTime <= 2000) {
                MobclickAgent.onEvent(this, "buffer_time", "0-2");
            } else if (bufferTime > 2000 && bufferTime <= 5000) {
                MobclickAgent.onEvent(this, "buffer_time", "2-5");
            } else if (bufferTime > 5000 && bufferTime <= 10000) {
                MobclickAgent.onEvent(this, "buffer_time", "5-10");
            } else if (bufferTime > 10000 && bufferTime <= 15000) {
                MobclickAgent.onEvent(this, "buffer_time", "10-15");
            } else {
                MobclickAgent.onEvent(this, "buffer_time", "15~");
            }
            bufferTime = (bufferTime < 1000) ? 1000 : bufferTime;
            mTotalBufferingTime += bufferTime;
            mBufferStartTime = 0;
        }
    }

    /**
     * Looks up an MP4 address for the key off the main thread, and only when connected. A
     * non-empty result replaces the stream at mLastPosition and shows a toast; a null or empty
     * result is ignored.
     */
    class ChangeResolutionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String id = params[0];
            return Util.checkConnectivity(TrainingPlayerActivity.this) ? Util.getMp4(id) : null;
        }

        @Override
        protected void onPostExecute(String uri) {
            if (!TextUtils.isEmpty(uri)) {
                rePlay(uri);
                MobclickAgent.onEvent(TrainingPlayerActivity.this, "replay");
                Toast.makeText(TrainingPlayerActivity.this, R.string.change_resolution, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same lookup as ChangeResolutionTask, but the result goes through videoPlay, which also
     * registers the completion and info listeners.
     */
    class HuaweiMp4Task extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String id = params[0];
            return Util.checkConnectivity(TrainingPlayerActivity.this) ? Util.getMp4(id) : null;
        }

        @Override
        protected void onPostExecute(String uri) {
            if (!TextUtils.isEmpty(uri)) {
                videoPlay(uri);
            }
        }
    }

    /**
     * Showing hides the title and exit text and starts the spinner; hiding restores them and
     * removes the overlay. Repeated calls with the same state do nothing.
     */
    private void showBufferingAnimation(boolean isShow) {
        if (isShow != mBufferingShowing) {
            if (isShow) {
                mBufferingIcon.setVisibility(View.VISIBLE);
                mTitleText.setVisibility(View.INVISIBLE);
                mExitText.setVisibility(View.INVISIBLE);
                // The spinner's background must be an AnimationDrawable, or the cast below throws.
                Drawable buffering = mBufferingSpin.getBackground();
                ((AnimationDrawable) buffering).start();

            } else {
                mBufferingSpin.clearAnimation();
                mBufferingIcon.setVisibility(View.GONE);
                mTitleText.setVisibility(View.VISIBLE);
                mExitText.setVisibility(View.VISIBLE);
            }
            mBufferingShowing = isShow;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The D-pad center key returns focus to the video view, and the key still goes on to
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            mVideoView.requestFocus();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The result is the array's strings followed by the m3u8 URL built from the key and type; a
     * body that is not a JSON array yields that URL alone. Only urls[0] is played, so any API
     * entry wins over the fallback. Example: ["a","b"] gives [a, b, m3u8] and plays a.
     */
    class FetchStreamTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            String api = params[0];
            String json = SimpleHttpClient.get(api);

            String[] urls = null;
            try {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                urls = new String[length + 1];
                for (int i = 0; i < length; i++) {
                    urls[i] = array.getString(i);
                }
                urls[length] = Util.getM3u8Url(mYoukuID, mType);
            } catch (Exception e) {
                urls = new String[] { Util.getM3u8Url(mYoukuID, mType) };
            }
            return urls;
        }

        @Override
        protected void onPostExecute(String[] urls) {
            if (urls != null && urls.length > 0) {
                videoPlay(urls[0]);
            } else {
                finish();
            }
        }
    }

    /**
     * Logs an event and shows the shop page in a BuyDialog, then copies the dialog window's
     * attributes and sets wrap-content width and full height.
     */
    public void more() {

        MobclickAgent.onEvent(this, "playactivity_more_dialog");
        String url = "http://static.player-shop.example/shop";
        BuyDialog buyDialog = new BuyDialog(this, R.style.htmldialog, url);
        buyDialog.show();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = buyDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
    }

    public class ScreenStatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off pauses and finishes the screen, and lost connectivity shows a toast and
            // finishes it; screen on does nothing.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                mVideoView.pause();
                /** 屏幕锁定，退出播放 */
                TrainingPlayerActivity.this.finish();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                /** 屏幕打开 */
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!Util.checkConnectivity(context)) {
                    /** 网络断开，退出播放 */
                    Toast.makeText(getApplicationContext(), R.string.player_network, Toast.LENGTH_SHORT).show();
                    TrainingPlayerActivity.this.finish();
                }
            }
        }

    }

    /**
     * Filled only by parseJson, and each call appends, so repeated getjson results accumulate.
     */
    public ArrayList<DataItem> mItems = new ArrayList<DataItem>();

    /**
     * Holder for one parsed entry: its title, value and link_data strings, each null when the key
     * was absent.
     */
    public class DataItem {
        public String Name;
        public String Pic;
        public String Api;
    }
}
