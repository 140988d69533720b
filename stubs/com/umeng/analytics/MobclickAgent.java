// Stand-in for the analytics SDK: it logs what it would report.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/**
	 * This only logs; the real SDK records sessions for reporting.
	 */
	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String id, Map<String, String> map) {
		Log.i(TAG, "event " + id + " " + map);
	}
}
