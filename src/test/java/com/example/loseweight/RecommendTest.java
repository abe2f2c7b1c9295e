/*
 * Checks the home screen's strip of recommended apps and RecommendAppDialog, which opens from the
 * strip or menu key with recmd "click" and from the quit path with "quit". surprise turns the
 * strip on through the preference that MobclickAgent.getConfigParams reads. install registers a
 * launcher activity so a package counts as installed, and list writes an app list in which A
 * downloads from the local server and B has no url. open asserts the intent targets the dialog
 * with the expected recmd and builds it, while item and status find an entry by its visible name.
 * installer checks the install intent and the downloaded file.
 */
package com.example.loseweight;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.example.loseweight.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	static void surprise() {
		prefs(MobclickAgent.ONLINE_CONFIG).edit().putString("SURPRISE_SWITCH", "on").commit();
	}

	static MainActivity on() {
		surprise();
		return HomeTest.start();
	}

	static String count(Activity a) {
		return ((TextView) a.findViewById(R.id.appnotinstalled)).getText().toString();
	}

	static void install(String pkg) throws Exception {
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// A launcher-category MAIN filter on an activity named pkg + ".Main" is what lets the
		// package manager report the package as installed.
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addActivityIfNotPresent(c);
		pm.addIntentFilterForActivity(c, f);
	}

	static void list(String file) throws Exception {
		writeFile(file, "[{\"name\":\"A\",\"pic\":\"\",\"pkg\":\"com.example.a\",\"url\":\""
				+ serve("/a.apk", "APK") + "\"},{\"name\":\"B\",\"pic\":\"\",\"pkg\":\"b\",\"url\":\"\"}]");
	}

	static Activity open(Intent i, String recmd) {
		assertEquals(RecommendAppDialog.class.getName(), i.getComponent().getClassName());
		assertEquals(recmd, i.getStringExtra("recmd"));
		return Robolectric.buildActivity(RecommendAppDialog.class, i).setup().get();
	}

	static Activity strip(MainActivity a) {
		a.findViewById(R.id.downapp).performClick();
		return open(shadowOf(a).getNextStartedActivity(), "click");
	}

	static View item(Activity d, String name) {
		// The name's TextView sits directly inside the entry's view, so its parent is what takes
		// the click and holds the status text.
		return (View) find(d.getWindow().getDecorView(), name).getParent();
	}

	static String status(Activity d, String name) {
		return ((TextView) item(d, name).findViewById(R.id.recmd_status)).getText().toString();
	}

	static void installer(Intent i, String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(Uri.fromFile(f), i.getData());
		// The file must hold the served "APK" followed by a newline, as convertStreamToString
		// reads it back.
		assertEquals("APK\n", SimpleHttpClient.convertStreamToString(new FileInputStream(f)));
	}

	@Test
	public void stripShowsCountWhenSurpriseOn() throws Exception {
		// Without the surprise switch the strip stays INVISIBLE; with it on and one app installed
		// the count reads "1 apps not installed".
		assertEquals(View.INVISIBLE, HomeTest.start().findViewById(R.id.downapp).getVisibility());
		install("com.example.steps");
		MainActivity a = on();
		assertEquals(View.VISIBLE, a.findViewById(R.id.downapp).getVisibility());
		assertEquals("1 apps not installed", count(a));
	}

	@Test
	public void stripAndMenuKeyOpenClickList() throws Exception {
		install("com.example.steps");
		MainActivity a = on();
		strip(a);
		HomeTest.key(a, KeyEvent.KEYCODE_MENU);
		Activity d = open(shadowOf(a).getNextStartedActivity(), "click");
		assertEquals("Installed", status(d, "Step Counter"));
		assertEquals("Not installed", status(d, "Calorie Book"));
	}

	@Test
	public void chosenAppDownloadsAndInstallsOnReturn() throws Exception {
		// mIsThreadRun is static, so it is cleared first; otherwise a value left by an earlier
		// test could turn the click into the already-running toast.
		MainActivity.mIsThreadRun = false;
		list("recmdclick.json");
		surprise();
		org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(
				MainActivity.class).setup();
		MainActivity a = c.get();
		assertEquals("2 apps not installed", count(a));
		Activity d = strip(a);
		// Raising the flag by hand makes the first click answer "already running"; after clearing
		// it the second click starts the real download.
		MainActivity.mIsThreadRun = true;
		item(d, "A").performClick();
		assertEquals("A download is already running", ShadowToast.getTextOfLatestToast());
		MainActivity.mIsThreadRun = false;
		item(d, "A").performClick();
		assertEquals("Download started", ShadowToast.getTextOfLatestToast());
		idleUntil(() -> !MainActivity.mIsThreadRun);
		// The installer intent for com.example.a.apk is expected only once the home screen pauses
		// and resumes after the download, and the count then drops from 2 to 1.
		c.pause().resume();
		installer(shadowOf(a).getNextStartedActivity(), "com.example.a.apk");
		assertEquals("1 apps not installed", count(a));
	}

	@Test
	public void installedAppOpens() throws Exception {
		install("com.example.steps");
		MainActivity a = on();
		Activity d = strip(a);
		item(d, "Step Counter").performClick();
		assertEquals("com.example.steps", shadowOf(d).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void backShowsFeedbackThenQuitPage() {
		MainActivity a = on();
		// The first back shows FeedBackDialog; the second starts the quit page for a result. A
		// cancelled result keeps home open, while the result code left by the page's Quit button
		// finishes it.
		a.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FeedBackDialog);
		a.onBackPressed();
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity d = open(i, "quit");
		shadowOf(a).receiveResult(i, Activity.RESULT_CANCELED, null);
		assertFalse(a.isFinishing());
		click(d.getWindow().getDecorView(), "Quit");
		assertTrue(d.isFinishing());
		shadowOf(a).receiveResult(i, shadowOf(d).getResultCode(), null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void quitPageAppDownloadsViaOtherDialog() throws Exception {
		MainActivity.mIsThreadRun = false;
		list("recmdquit.json");
		MainActivity a = on();
		a.onBackPressed();
		a.onBackPressed();
		Activity d = open(shadowOf(a).getNextStartedActivity(), "quit");
		item(d, "A").performClick();
		android.app.Dialog o = ShadowDialog.getLatestDialog();
		assertTrue(o instanceof OtherDialog);
		// A folder named app.apk makes the first download fail; once it is deleted the second OK
		// downloads and the dialog starts the installer.
		File unwritable = new File(Environment.getExternalStorageDirectory(), "app.apk");
		unwritable.mkdirs();
		click(o.getWindow().getDecorView(), "OK");
		idleUntil(() -> !MainActivity.mIsThreadRun);
		unwritable.delete();
		click(o.getWindow().getDecorView(), "OK");
		assertEquals("Download started", ShadowToast.getTextOfLatestToast());
		idleUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
		installer(shadowOf(d).getNextStartedActivity(), "app.apk");
	}
}
