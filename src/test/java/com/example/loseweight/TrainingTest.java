/*
 * Covers the training flow: the home Training button opens TrainingActivity, and choosing a list
 * entry opens TrainingPlayerActivity. trainingWithServedApi writes a two-entry training.json whose
 * entries share one served api returning a fixed stream URL. choose clicks an entry and waits
 * until the player's video view holds that stream. The tests check the title, where playback
 * resumes for the same and for another video, and where back from the list leads.
 */
package com.example.loseweight;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.example.loseweight.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

	/** Chooses video index of the list and waits until the player plays the api's stream. */
	static ActivityController<TrainingPlayerActivity> choose(TrainingActivity training, int index)
			throws Exception {
		ListView list = (ListView) training.findViewById(R.id.training_list);
		// The row view at index must already be laid out, since getChildAt counts visible rows;
		// the index also serves as position and id.
		list.performItemClick(list.getChildAt(index), index, index);
		Intent intent = shadowOf(training).getNextStartedActivity();
		assertEquals(TrainingPlayerActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<TrainingPlayerActivity> player = Robolectric.buildActivity(
				TrainingPlayerActivity.class, intent).setup();
		idleUntil(() -> "http://127.0.0.1/stream.m3u8".equals(
				shadowOf(player.get().mVideoView).getVideoPath()));
		return player;
	}

	static TrainingActivity trainingWithServedApi() throws Exception {
		String api = serve("/training/api", "[\"http://127.0.0.1/stream.m3u8\"]");
		// Both entries use the same api, so whichever is chosen the player gets the same stream
		// and the tests tell them apart by title and position.
		writeFile("training.json", "[{\"name\":\"Warm-up\",\"url\":\"warmup01\",\"type\":\"hd\",\"api\":\""
				+ api + "\"},{\"name\":\"Cool-down\",\"url\":\"cool01\",\"type\":\"hd\",\"api\":\"" + api + "\"}]");
		return Robolectric.buildActivity(TrainingActivity.class).setup().get();
	}

	@Test
	public void trainingButtonOpensTheList() {
		MainActivity home = HomeTest.start();
		click(home.getWindow().getDecorView(), "Training");
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("true", intent.getStringExtra(TrainingActivity.TRAINING_MARK));
		assertTrue(home.isFinishing());
		TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class, intent).setup().get();
		ListView list = (ListView) training.findViewById(R.id.training_list);
		// This test writes no training.json, and the list it opens holds three entries, the first
		// "Warm-up".
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Warm-up", list.getAdapter().getItem(0));
	}

	@Test
	public void choosingAVideoPlaysIt() throws Exception {
		TrainingPlayerActivity player = choose(trainingWithServedApi(), 1).get();
		assertEquals("Cool-down", ((android.widget.TextView) player.findViewById(R.id.title_text)).getText());
		assertEquals(0, player.mVideoView.getCurrentPosition());
	}

	@Test
	public void theVideoLastPlayedResumesAndAnotherStartsAtZero() throws Exception {
		TrainingActivity training = trainingWithServedApi();
		ActivityController<TrainingPlayerActivity> first = choose(training, 0);
		// Moving to 42000 ms and tearing the first player down must store that position, so
		// reopening the same entry resumes there while the other entry starts at 0.
		first.get().mVideoView.seekTo(42000);
		first.pause().stop().destroy();
		assertEquals(42000, choose(training, 0).get().mVideoView.getCurrentPosition());
		assertEquals(0, choose(training, 1).get().mVideoView.getCurrentPosition());
	}

	@Test
	public void backFromTheListShowsHomeWhenTrainingFinishedIt() {
		// With the mark set, back starts MainActivity and finishes the list; without it, back
		// starts nothing.
		Intent marked = new Intent().putExtra(TrainingActivity.TRAINING_MARK, "true");
		TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class, marked).setup().get();
		training.onBackPressed();
		assertEquals(MainActivity.class.getName(),
				shadowOf(training).getNextStartedActivity().getComponent().getClassName());
		assertTrue(training.isFinishing());
		TrainingActivity plain = Robolectric.buildActivity(TrainingActivity.class).setup().get();
		plain.onBackPressed();
		assertNull(shadowOf(plain).getNextStartedActivity());
	}
}
