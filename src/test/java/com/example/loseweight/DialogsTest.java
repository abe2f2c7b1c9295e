/*
 * Robolectric tests of the home screen's dialogs. Each test starts MainActivity through
 * HomeTest.start, clicks a button by its text with TestSupport's click, and checks the newest
 * dialog that ShadowDialog recorded. They cover the help and shop page addresses, the More
 * dialog's entries, which dialog each back press shows, and what the quit dialogs' buttons do.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.example.loseweight.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * If the click opens no dialog, this returns whichever dialog was shown last.
	 */
	static Dialog clickAndGetDialog(View root, String text) {
		click(root, text);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void helpShowsItsPageAndHidesThePromptPoint() {
		MainActivity activity = HomeTest.start();
		assertEquals(View.VISIBLE, activity.mPromptPoint.getVisibility());
		HtmlDialog dialog = (HtmlDialog) clickAndGetDialog(activity.getWindow().getDecorView(), "Help");
		assertTrue(dialog.isShowing());
		assertEquals("http://static.videoapp.example/prompt/index.html?1.0",
				shadowOf(dialog.mWebView).getLastLoadedUrl());
		// The prompt point is hidden at once and, as the fresh start here shows, stays hidden
		// after a restart.
		assertEquals(View.GONE, activity.mPromptPoint.getVisibility());
		assertEquals(View.GONE, HomeTest.start().mPromptPoint.getVisibility());
	}

	@Test
	public void moreShowsTheThreeEntries() throws Exception {
		MainActivity activity = HomeTest.start();
		Dialog dialog = clickAndGetDialog(activity.getWindow().getDecorView(), "More");
		LinearLayout entries = (LinearLayout) dialog.findViewById(R.id.dialoglayout);
		// The entries fill in after the dialog shows, so the looper is idled until all three exist
		// rather than checked at once.
		idleUntil(() -> entries.getChildCount() == 3);
		assertNotNull(find(entries, "Weekly plan"));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void shopShowsTheShopPage() {
		MainActivity activity = HomeTest.start();
		BuyDialog dialog = (BuyDialog) clickAndGetDialog(activity.getWindow().getDecorView(), "Shop");
		assertEquals("http://static.videoapp.example/shop", shadowOf(dialog.mWebView).getLastLoadedUrl());
	}

	@Test
	public void backAsksForFeedbackOnTheFirstAndThirdPressSoonAfterTheStart() {
		MainActivity activity = HomeTest.start();
		// Three back presses soon after start show the feedback dialog, then the quit dialog, then
		// feedback again.
		Class<?>[] shown = { FeedBackDialog.class, MengDialog.class, FeedBackDialog.class };
		for (Class<?> expected : shown) {
			activity.onBackPressed();
			assertEquals(expected, ShadowDialog.getLatestDialog().getClass());
			ShadowDialog.getLatestDialog().dismiss();
		}
		// With the feedback count reset to zero and the start time moved four minutes back, only
		// the time rule is left, and a late press gets the quit dialog instead of feedback.
		prefs("PlaySharedPreferences").edit().putInt("feedbackCount", 0).commit();
		MainActivity late = HomeTest.start();
		// The start time is set through reflection to four minutes before now.
		ReflectionHelpers.setField(late, "applicationStartTime", System.currentTimeMillis() - 4 * 60 * 1000);
		late.onBackPressed();
		assertEquals(MengDialog.class, ShadowDialog.getLatestDialog().getClass());
	}

	@Test
	public void quitDialogsQuitOrStay() {
		MainActivity activity = HomeTest.start();
		activity.onBackPressed();
		// The first press shows the feedback dialog, and Stay gets past it.
		clickAndGetDialog(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Stay");
		activity.onBackPressed();
		Dialog meng = ShadowDialog.getLatestDialog();
		assertTrue(meng instanceof MengDialog);
		click(meng.getWindow().getDecorView(), "Stay");
		assertFalse(meng.isShowing());
		assertFalse(activity.isFinishing());
		// The third press shows feedback again, as in the test above, and the fourth shows the
		// quit dialog.
		activity.onBackPressed();
		activity.onBackPressed();
		meng = ShadowDialog.getLatestDialog();
		assertTrue(meng instanceof MengDialog);
		click(meng.getWindow().getDecorView(), "Quit");
		// Quit finishes the activity, while Stay above only closed the dialog.
		assertTrue(activity.isFinishing());
	}
}
