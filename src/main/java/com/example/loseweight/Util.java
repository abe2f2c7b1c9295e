package com.example.loseweight;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The stream service's addresses, and the network's state, for the players.
 */
public class Util {
	/** The stream service's base address. */
	static final String STREAM_BASE = "http://stream.videoapp.example/";

	/** The HLS address of item id at type. */
	public static String getM3u8Url(String id, String type) {
		// Both parts are encoded, so an id with a slash or space stays one path segment.
		return STREAM_BASE + "m3u8/" + Uri.encode(id) + "/" + Uri.encode(type)
				+ ".m3u8";
	}

	/** The mp4 address of item id that the stream service gives, or null. */
	public static String getMp4(String id) {
		String mp4 = SimpleHttpClient.get(STREAM_BASE + "mp4/" + Uri.encode(id));
		// A null or empty answer gives null; the newline that get appends is trimmed.
		return TextUtils.isEmpty(mp4) ? null : mp4.trim();
	}

	public static boolean checkConnectivity(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives false.
		return info != null && info.isConnected();
	}
}
