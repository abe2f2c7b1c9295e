package com.example.loseweight;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for the lists, the stream addresses and the apps that the screens fetch.
 */
public class SimpleHttpClient {

	public static String convertStreamToString(InputStream is)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		// Reads UTF-8 line by line and ends every line with '\n': "[1]" comes back as "[1]\n".
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}

	/** The connection of a GET that answered 200, or null. */
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(MainActivity.URL_CONNECTION_TIMEOUT);
		conn.setReadTimeout(MainActivity.URL_CONNECTION_READ_TIMEOUT);
		// Any status but 200 counts as failure, and the connection is dropped.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		return conn;
	}

	/** The body of url, or null when the request fails. */
	public static String get(String url) {
		try {
			HttpURLConnection conn = open(url);
			return conn == null ? null : convertStreamToString(conn
					.getInputStream());
		} catch (Exception e) {
			return null;
		}
	}

	/** Saves the body of url into the app's private file fileName. */
	public static boolean download(String url, String fileName,
			Context context) {
		return save(url, context.getFileStreamPath(fileName));
	}

	/**
	 * Saves the body of url into file. The body goes into a file beside it first and replaces
	 * file only once the whole response has arrived, so a failed request keeps what was there.
	 */
	public static boolean save(String url, File file) {
		File part = new File(file.getPath() + ".part");
		try {
			HttpURLConnection conn = open(url);
			if (conn == null) {
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// A length of -1 means the server sent none and the size goes unchecked; a length of
			// 1000 with 600 bytes written deletes the part and returns false.
			int length = conn.getContentLength();
			if (length >= 0 && part.length() != length) {
				part.delete();
				return false;
			}
			// A failed rename returns false and leaves the part file.
			return part.renameTo(file);
		} catch (Exception e) {
			part.delete();
			return false;
		}
	}
}
