/*
 * Holds the helpers the test classes share. serve starts one HttpServer on a free local port the
 * first time it is called and, on every call, maps a path to a body in a shared table that the
 * single handler reads per request, so later calls reuse the same server and port. idleUntil pumps
 * the main looper between short sleeps so background downloads can finish. prefs and writeFile
 * place data where the app reads it, and find and click locate a view by its text.
 */
package com.example.loseweight;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A server on this machine, and the waits, files and clicks that the tests share. */
final class TestSupport {
	private static HttpServer server;
	private static final Map<String, byte[]> bodies = new HashMap<String, byte[]>();

	/** Serves body at path on 127.0.0.1 and gives its URL; a path not served answers 404. */
	static synchronized String serve(String path, String body) throws Exception {
		// Created once and shared, so every served path lives on one port; synchronized keeps two
		// first calls from creating two servers.
		if (server == null) {
			// Port 0 lets the system choose a free port, which the returned URL reads back from
			// the bound address.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				byte[] b = bodies.get(exchange.getRequestURI().getPath());
				// A length of -1 tells HttpServer there is no body, for the 404 case; a served
				// path answers 200 with its exact byte count.
				exchange.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
				try (OutputStream out = exchange.getResponseBody()) {
					if (b != null) {
						out.write(b);
					}
				}
			});
			server.start();
		}
		// Serving a path again replaces its body, so a test can reuse a path such as "/s" with new
		// content.
		bodies.put(path, body.getBytes("UTF-8"));
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Runs the main looper until condition holds, while background threads work. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds with a 10 ms sleep each, about five seconds plus looper time, before
		// the wait fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not met");
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static void writeFile(String name, String content) throws Exception {
		// Mode 0 is MODE_PRIVATE: the file is replaced in the app's own files directory, where the
		// app's list files are read from.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
			out.write(content.getBytes("UTF-8"));
		}
	}

	/** Clicks the visible view under root whose text is text. */
	static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			fail("no view shows " + text);
		}
		view.performClick();
	}

	/**
	 * Searches depth first in child order and returns the first match. A TextView counts only if
	 * it is itself VISIBLE; the children of a hidden group are still searched.
	 */
	static TextView find(View root, String text) {
		if (root.getVisibility() == View.VISIBLE && root instanceof TextView
				&& text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
