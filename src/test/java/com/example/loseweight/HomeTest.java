/*
 * Robolectric tests of the home screen. Each test builds MainActivity fresh, lets the main looper
 * run its posted work, then reads the switcher's current page, its cells and the page dots. They
 * check the first page and the arc, turning pages with the d-pad, and the player intent a click
 * sends. They also check that a list file overrides the asset, that new marks stay cleared across
 * a restart, and that SimpleHttpClient replaces a file only after a whole response.
 */
package com.example.loseweight;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.example.loseweight.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs whatever setup posted to the main thread, so the views are filled before a
		// test reads them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return activity;
	}

	static SwitcherItem page(MainActivity activity) {
		// Uses the tag that SwitcherItem sets on its page view to get from the shown view back to
		// its item.
		return (SwitcherItem) activity.mSwitcher.getCurrentView().getTag();
	}

	static String name(View cell) {
		return ((TextView) cell.findViewById(R.id.cell_name)).getText().toString();
	}

	static int newMark(View cell) {
		return cell.findViewById(R.id.cell_new).getVisibility();
	}

	static void key(MainActivity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static int selectedDot(MainActivity activity) {
		for (int i = 0; i < activity.mPointLinearLayout.getChildCount(); i++) {
			Drawable dot = ((ImageView) activity.mPointLinearLayout.getChildAt(i)).getDrawable();
			// The shadow records which resource a drawable was created from, and that tells a
			// selected dot from a normal one.
			if (shadowOf(dot).getCreatedFromResId() == R.drawable.point_selected) {
				return i;
			}
		}
		// -1 means that no dot is selected.
		return -1;
	}

	@Test
	public void startShowsVersionFirstPageDotsAndArc() {
		// A stored watch time of 3600 should give a partial arc, and the last assertion checks
		// that it lies strictly between empty and full.
		prefs("PlaySharedPreferences").edit().putLong("total_watch_time", 3600).commit();
		MainActivity activity = start();
		assertEquals("Version 1.0", activity.mVersionText.getText().toString());
		assertEquals("Morning stretch", name(page(activity).l1));
		assertEquals("Yoga for beginners", name(page(activity).l4));
		// There is one dot per page of the list.
		assertEquals(2, activity.mPointLinearLayout.getChildCount());
		assertEquals(0, selectedDot(activity));
		float sweep = activity.mCanvasView.mSweepAngle;
		assertTrue(sweep > 0 && sweep < 360);
	}

	@Test
	public void dpadTurnsThePages() {
		MainActivity activity = start();
		SwitcherItem first = page(activity);
		// requestFocusFromTouch gives l4 focus even in touch mode, so the right key reaches
		// SwitcherItem.onKey for the last cell.
		first.l4.requestFocusFromTouch();
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		SwitcherItem second = page(activity);
		assertNotSame(first, second);
		assertEquals("Dance cardio", name(second.l1));
		// The second page's third cell lies past the end of the list, so setNext hid it.
		assertEquals(View.INVISIBLE, second.l3.getVisibility());
		assertEquals(1, selectedDot(activity));
		// onKey moved focus to the new page's first cell.
		assertTrue(second.l1.hasFocus());
		key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		// Turning back shows the same SwitcherItem object, not a new one.
		assertSame(first, page(activity));
		assertEquals("Morning stretch", name(first.l1));
		assertEquals(0, selectedDot(activity));
	}

	@Test
	public void clickStartsThePlayerWithTheItem() {
		MainActivity activity = start();
		// The second cell of page one is clicked, and its item's fields must arrive as the
		// intent's extras.
		page(activity).l2.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Fat-burning walk", intent.getStringExtra(TrainingPlayerActivity.PLAY_TITLE));
		assertEquals("walk01", intent.getStringExtra(TrainingPlayerActivity.PLAY_URI));
		assertEquals("hd", intent.getStringExtra(TrainingPlayerActivity.PLAY_TYPE));
		assertEquals("http://api.videoapp.example/stream/walk01.json",
				intent.getStringExtra(TrainingPlayerActivity.PLAY_API));
	}

	@Test
	public void listInTheAppsFilesReplacesTheAsset() throws Exception {
		// A list.json in the app's private files replaces the bundled list. One item gives one
		// page with one visible cell.
		writeFile("list.json", "[{\"name\":\"Only one\",\"pic\":\"\",\"url\":\"u\",\"type\":\"hd\","
				+ "\"note\":\"\",\"key\":\"1\"}]");
		MainActivity activity = start();
		assertEquals("Only one", name(page(activity).l1));
		assertEquals(View.INVISIBLE, page(activity).l2.getVisibility());
		assertEquals(1, activity.mPointLinearLayout.getChildCount());
	}

	@Test
	public void playedItemLosesItsNewMarkAlsoAfterARestart() {
		MainActivity activity = start();
		assertEquals(View.VISIBLE, newMark(page(activity).l1));
		assertEquals(View.GONE, newMark(page(activity).l3));
		// The click hides the mark at once. The restart below checks that the played state was
		// also kept.
		page(activity).l1.performClick();
		assertEquals(View.GONE, newMark(page(activity).l1));
		MainActivity again = start();
		assertEquals(View.GONE, newMark(page(again).l1));
		assertEquals(View.VISIBLE, newMark(page(again).l2));
	}

	@Test
	public void downloadReplacesTheFileOnlyAfterAWholeResponse() throws Exception {
		File file = RuntimeEnvironment.getApplication().getFileStreamPath("list.json");
		assertTrue(SimpleHttpClient.download(serve("/list.json", "[1]"), "list.json",
				RuntimeEnvironment.getApplication()));
		// convertStreamToString ends every line it reads with a newline, so the saved "[1]" reads
		// back as "[1]\n".
		assertEquals("[1]\n", SimpleHttpClient.convertStreamToString(new java.io.FileInputStream(file)));
		// The changed path is not the one served, so download returns false and must leave the
		// earlier file as it was.
		assertFalse(SimpleHttpClient.download(serve("/list.json", "x").replace("list", "missing"),
				"list.json", RuntimeEnvironment.getApplication()));
		// Nothing is expected to listen on port 1, so get returns null rather than throwing.
		assertNull(SimpleHttpClient.get("http://127.0.0.1:1/list.json"));
		// After both failures the file still holds the first body.
		assertEquals("[1]\n", SimpleHttpClient.convertStreamToString(new java.io.FileInputStream(file)));
	}
}
