package com.papa.aso.httplib;

/** Told on the main thread how a config request ended. */
public interface HttpCallback {
	void onSuccess(ResultMainBean resultMainBean);

	void onFailed(Exception e);
}
