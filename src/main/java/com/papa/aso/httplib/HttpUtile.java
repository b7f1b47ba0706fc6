package com.papa.aso.httplib;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Fetches the game config from the config server. */
public class HttpUtile {

	/** The config server; the system property config.url points the app at another one. */
	private static final String CFG_URL = "http://api.games.example/app/app_copy_right_game_cfg";

	private static final Gson GSON = new Gson();

	/**
	 * POSTs the request as JSON on a worker thread and reads the JSON reply. The callback runs on
	 * the main thread: onSuccess with the reply, or onFailed on any network or parse error.
	 */
	public static void getCFGData(final CommonRequestBean request, final HttpCallback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					final ResultMainBean result = post(System.getProperty("config.url", CFG_URL),
							GSON.toJson(request));
					mainHandler.post(() -> callback.onSuccess(result));
				} catch (final Exception e) {
					mainHandler.post(() -> callback.onFailed(e));
				}
			}
		}.start();
	}

	private static ResultMainBean post(String url, String json) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
				return GSON.fromJson(in, ResultMainBean.class);
			}
		} finally {
			conn.disconnect();
		}
	}
}
