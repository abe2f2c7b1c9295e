package com.example.loseweight.utils;

import android.content.Context;

import com.example.loseweight.SimpleHttpClient;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Keeps on the device, as a JSON object in a private file, which videos of the list are new:
 * name to "true" or "false".
 */
public class JsonUtils {
	static final String FILE_NAME = "isnew.json";
	private Context mContext;

	public JsonUtils(Context context) {
		mContext = context;
	}

	/**
	 * Replaces the whole file; names missing from map are lost.
	 */
	public void writeToLocal(HashMap<String, String> map) {
		try {
			FileOutputStream out = mContext.openFileOutput(FILE_NAME,
					Context.MODE_PRIVATE);
			out.write(new JSONObject(map).toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The kept map, or null when none is kept. */
	public HashMap<String, String> parseJson() {
		try {
			JSONObject json = new JSONObject(
					SimpleHttpClient.convertStreamToString(mContext
							.openFileInput(FILE_NAME)));
			HashMap<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Every value comes back as a string: a JSON true becomes "true".
				map.put(key, json.getString(key));
			}
			return map;
		} catch (Exception e) {
			// A missing file and bad JSON alike give null, never an empty map.
			return null;
		}
	}
}
