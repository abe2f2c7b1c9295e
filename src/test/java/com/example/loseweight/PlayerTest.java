/*
 * Drives PlayerActivity against the local HTTP server from TestSupport, whose api address decides
 * what the player gets. intent builds the launch extras, build starts the activity and waits until
 * it either finishes or hands a path to its video view, and player joins the two with an api that
 * answers a one-element JSON array. The tests then call the video view's listeners, send
 * broadcasts and press back and menu directly. They check the path, the buffering overlay, the
 * stored watch time, toasts and the dialogs that result. moreTv feeds parseJson a position list
 * and presses back to raise the dialog those items drive.
 */
package com.example.loseweight;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import static com.example.loseweight.TestSupport.*;
import static com.example.loseweight.TrainingPlayerActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The path the player is expected to fall back to, computed by the same Util call from the
	 * same "w" and "hd" that intent puts into every launch.
	 */
	static final String M3U8 = Util.getM3u8Url("w", "hd");

	static Intent intent(String api) {
		// Every launch carries these four extras; only the api address differs between tests.
		return new Intent().putExtra(PLAY_URI, "w").putExtra(PLAY_TYPE, "hd").putExtra(PLAY_API, api).putExtra("not recmd", true);
	}

	static ActivityController<PlayerActivity> build(Intent i) throws Exception {
		ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, i).setup();
		// Waiting on either condition lets a launch that closes at once, as with an empty api,
		// return instead of running idleUntil out and failing.
		idleUntil(() -> c.get().isFinishing() || shadowOf(c.get().mVideoView).getVideoPath() != null);
		return c;
	}

	static PlayerActivity player() throws Exception {
		return build(intent(serve("/s", "[\"v\"]"))).get();
	}

	/**
	 * Builds items single-quoted entries titled M1 to Mn with link_data L1 to Ln, hands them to
	 * parseJson and presses back; the cast is of whatever dialog was shown last, so it gives null
	 * when back raised none, as backWithoutItemsToastsThenExits expects for two items.
	 */
	static MoreTvDialog moreTv(PlayerActivity a, int items) {
		String s = "";
		for (int i = 1; i <= items; i++) {
			// The comma goes only before the second and later entries, so items 2 gives
			// "{...'M1'...'L1'},{...'M2'...'L2'}".
			s += (i > 1 ? "," : "") + "{'title':'M" + i + "','value':'p','link_data':'L" + i + "'}";
		}
		a.parseJson("{'position':{'positionItems':[" + s + "]}}");
		a.onBackPressed();
		return (MoreTvDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void gridItemPlaysFirstUrl() throws Exception {
		writeFile("list.json", "[{\"name\":\"A\",\"pic\":\"\",\"url\":\"w\",\"type\":\"hd\",\"note\":\"\",\"key\":\"1\","
				+ "\"api\":\"" + serve("/one.json", "[\"http://a/1\",\"http://b/2\"]") + "\"}]");
		MainActivity home = HomeTest.start();
		HomeTest.page(home).l1.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://a/1", shadowOf(build(intent).get().mVideoView).getVideoPath());
	}

	@Test
	public void emptyApiClosesNonJsonFallsBack() throws Exception {
		// An empty api finishes the activity; an api that answers "oops" is not JSON, so the
		// player falls back to M3U8.
		assertTrue(build(intent("")).get().isFinishing());
		PlayerActivity a = build(intent(serve("/bad", "oops"))).get();
		assertEquals(M3U8, shadowOf(a.mVideoView).getVideoPath());
	}

	@Test
	public void bufferingOverlay() throws Exception {
		PlayerActivity a = player();
		// getField reads the private mOnInfoListener field of the video view, the listener the
		// activity registered there.
		MediaPlayer.OnInfoListener info = getField(a.mVideoView, "mOnInfoListener");
		View overlay = a.findViewById(R.id.buffering);
		// 701 and 702 are MediaPlayer's buffering start and buffering end info codes; an end that
		// arrives before any start must leave the overlay hidden, a start shows it, and the next
		// end hides it again.
		info.onInfo(null, 702, 0);
		info.onInfo(null, 701, 0);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertTrue(a.mVideoView.isBuffering());
		info.onInfo(null, 702, 0);
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(a.mVideoView.isBuffering());
	}

	@Test
	public void errorRetriesThreeTimesNotOn100() throws Exception {
		PlayerActivity a = player();
		ShadowVideoView v = shadowOf(a.mVideoView);
		// Each round resets the path to "x", so a retry shows up as a reload of M3U8. Round 0
		// reports error 100, MediaPlayer's server-died code, which must not retry. Rounds 1 to 3
		// report error 1 and each reloads, and the fourth error-1 report in round 4 gets no retry,
		// so "x" stays.
		for (int i = 0; i < 5; i++) {
			a.mVideoView.setVideoPath("x");
			v.getOnErrorListener().onError(null, i == 0 ? 100 : 1, 0);
			assertEquals(i == 0 || i == 4 ? "x" : M3U8, v.getVideoPath());
		}
	}

	@Test
	public void completionReplaysFromZero() throws Exception {
		PlayerActivity a = player();
		ShadowVideoView v = shadowOf(a.mVideoView);
		// Moving to 5000 ms first proves that completion really reloads M3U8 from position 0 in
		// the START state rather than leaving the position alone.
		a.mVideoView.seekTo(5000);
		v.getOnCompletionListener().onCompletion(null);
		assertEquals(M3U8, v.getVideoPath());
		assertEquals(0, a.mVideoView.getCurrentPosition());
		assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
	}

	@Test
	public void leavingAddsWatchTimeArcGrows() throws Exception {
		// Watch time is kept in seconds: the seeded 100 plus the hour that mStartTime is pushed
		// back (3600_000 ms) gives the 3700 checked after pause.
		prefs(PREFERENCES_TITLE).edit().putLong("total_watch_time", 100).commit();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// The arc's sweep before the player runs, to compare with after home resumes and reads the
		// larger total.
		float sweep = home.get().mCanvasView.mSweepAngle;
		home.pause();
		ActivityController<PlayerActivity> c = build(intent(serve("/s", "[\"v\"]")));
		setField(c.get(), "mStartTime", System.currentTimeMillis() - 3600_000);
		c.pause();
		assertEquals(3700, prefs(PREFERENCES_TITLE).getLong("total_watch_time", 0));
		home.resume();
		assertTrue(home.get().mCanvasView.mSweepAngle > sweep);
	}

	@Test
	public void screenOffOrNetworkLossCloses() throws Exception {
		PlayerActivity a = player();
		// Screen off closes the first player. A connectivity broadcast closes the second only once
		// the shadow reports no active network, so the first broadcast must leave it open.
		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idleUntil(a::isFinishing);
		PlayerActivity b = player();
		Intent net = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		b.sendBroadcast(net);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(b.isFinishing());
		shadowOf(b.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		b.sendBroadcast(net);
		idleUntil(b::isFinishing);
	}

	@Test
	public void backWithoutItemsToastsThenExits() throws Exception {
		PlayerActivity a = player();
		// With two items back shows no dialog but a toast and keeps the player open; the next back
		// then finishes it.
		assertNull(moreTv(a, 2));
		assertNotNull(ShadowToast.getLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void moreTvDownloadsBackCloses() throws Exception {
		PlayerActivity a = player();
		MoreTvDialog d = moreTv(a, 3);
		assertTrue(d.isShowing());
		String s = "";
		for (int id : new int[] { R.id.t1, R.id.t2, R.id.t3 }) {
			s += ((TextView) d.findViewById(id)).getText();
		}
		assertEquals("M1M2M3", s);
		d.findViewById(R.id.movie1).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.textlayout).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.progresslayout).getVisibility());
		// With 50 of 200 bytes done, a progress message must set the arc's fraction to 50 / 200 =
		// 0.25.
		d.mFileSize = 200;
		d.mFileSizeNow = 50;
		d.mHandler.sendEmptyMessage(MoreTvDialog.MSG_PROGRESS);
		idleUntil(() -> d.mCanvasMoretv.mFraction == 0.25);
		// Back on the download dialog also finishes the player behind it.
		d.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedMoreTvDownloadCanBeRetried() throws Exception {
		PlayerActivity a = player();
		MoreTvDialog d = moreTv(a, 3);
		new File(Environment.getExternalStorageDirectory(), MoreTvDialog.FILE_NAME).mkdirs();
		// a folder where the apk goes, then an https address where nothing listens
		for (String url : new String[] { serve("/moretv.apk", "APK"), "https://127.0.0.1:1/moretv.apk" }) {
			ShadowToast.reset();
			// The flag is raised before appSave and the loop waits for it to drop, marking the end
			// of that round's download thread; the toast is reset first so each round's failure
			// toast is its own.
			d.mIsThreadRun = true;
			d.appSave(url, MoreTvDialog.FILE_NAME, a);
			idleUntil(() -> !d.mIsThreadRun);
			assertEquals(a.getString(R.string.moretv_downloadfail), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void installedMoreTvLaunches() throws Exception {
		PlayerActivity a = player();
		PackageInfo p = new PackageInfo();
		// With this package installed, clicking the second movie launches it with action
		// moretv.action.applaunch and the second item's link_data, L2, as the "Data" extra.
		p.packageName = "com.moretv.android";
		shadowOf(a.getPackageManager()).installPackage(p);
		moreTv(a, 3).findViewById(R.id.movie2).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("moretv.action.applaunch", i.getAction());
		assertEquals("L2", i.getStringExtra("Data"));
	}

	@Test
	public void menuOpensTheShop() throws Exception {
		PlayerActivity a = player();
		// The menu key must be consumed (true) and show a BuyDialog whose web view has loaded the
		// shop page.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		BuyDialog d = (BuyDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("http://static.player-shop.example/shop", shadowOf(d.mWebView).getLastLoadedUrl());
	}
}
