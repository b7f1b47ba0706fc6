/*
 * Stand-in for the analytics service, which is not rebuilt here: each custom event is written to
 * the log instead of being sent.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class StatService {

	public static void trackCustomEvent(Context context, String event, String... args) {
		Log.i("StatService", event + " " + Arrays.toString(args));
	}
}
