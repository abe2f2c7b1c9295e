/*
 * Reads the training list, taking the app's private file if it exists and the bundled asset
 * otherwise, and lists the video names. A tapped entry starts TrainingPlayerActivity with that
 * video's name, url, type and api as extras. The url is compared with the one the player kept in
 * its preferences to decide whether playback resumes. Back first opens the home screen when the
 * intent asked for that.
 */
package com.example.loseweight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Training mode: the list of training videos, each played in TrainingPlayerActivity. The last
 * one played resumes where it was left.
 */
public class TrainingActivity extends Activity {
	public static final String TRAINING_MARK = "com.example.loseweight.training_mark";
	static final String LIST = "training.json";
	/**
	 * Starts empty, so a list that fails to load leaves both the array and the rows empty.
	 */
	private JSONArray mVideos = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training);
		ArrayList<String> names = new ArrayList<String>();
		try {
			// If reading a name fails partway, the names read before it stay shown, and row i
			// still maps to element i of mVideos.
			mVideos = new JSONArray(readList());
			for (int i = 0; i < mVideos.length(); i++) {
				names.add(mVideos.getJSONObject(i).getString("name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ListView list = (ListView) findViewById(R.id.training_list);
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// position indexes the JSON array directly. A missing url, name or type throws
					// JSONException, which is logged, and nothing starts.
					play(mVideos.getJSONObject(position));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** The list in the app's files, else the asset. */
	private String readList() throws IOException {
		try {
			// Any IOException on the private file, such as the file not existing, falls back to
			// the asset. An error on the asset is thrown to onCreate's catch.
			return SimpleHttpClient.convertStreamToString(openFileInput(LIST));
		} catch (IOException e) {
			return SimpleHttpClient.convertStreamToString(getAssets().open(
					LIST));
		}
	}

	private void play(JSONObject video) throws JSONException {
		String url = video.getString("url");
		String lastUrl = getSharedPreferences(
				TrainingPlayerActivity.PREFERENCES_TITLE, MODE_PRIVATE)
				.getString(TrainingPlayerActivity.PREFERENCES_URL, null);
		MobclickAgent.onEvent(this, "training_play", video.getString("name"));
		Intent i = new Intent(this, TrainingPlayerActivity.class);
		i.putExtra(TrainingPlayerActivity.PLAY_TITLE, video.getString("name"));
		i.putExtra(TrainingPlayerActivity.PLAY_URI, url);
		i.putExtra(TrainingPlayerActivity.PLAY_TYPE, video.getString("type"));
		i.putExtra(TrainingPlayerActivity.PLAY_API, video.optString("api"));
		// the video last played resumes at the position that the player kept
		i.putExtra(TrainingPlayerActivity.PLAY_MARK, !url.equals(lastUrl));
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// Only the string "true" in this extra opens MainActivity before this screen closes.
		if ("true".equals(getIntent().getStringExtra(TRAINING_MARK))) {
			startActivity(new Intent(this, MainActivity.class));
		}
		super.onBackPressed();
	}
}
