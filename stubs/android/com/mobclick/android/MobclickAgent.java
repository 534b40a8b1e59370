// Stand-in for an analytics service's MobclickAgent (not rebuilt): each call is written to the log, nothing more.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String event) {
		Log.d(TAG, "event " + event);
	}

	public static void onEvent(Context context, String event, int value) {
		Log.d(TAG, "event " + event + " " + value);
	}

	public static void onEvent(Context context, String event, String value) {
		Log.d(TAG, "event " + event + " " + value);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
