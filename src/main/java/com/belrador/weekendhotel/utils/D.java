/*
 * Writes debug lines under one tag.
 */
package com.belrador.weekendhotel.utils;

import android.util.Log;

/**
 * Debug log. largeLog writes long texts, such as whole server replies, in pieces the log accepts.
 */
public class D {
	private static final String TAG = "weekendhotel";
	private static final int PIECE = 4000;

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void largeLog(String msg) {
		// A 9000-character text is logged as 4000, 4000 and 1000 characters, and an empty text
		// logs nothing.
		for (int i = 0; i < msg.length(); i += PIECE) {
			Log.d(TAG, msg.substring(i, Math.min(msg.length(), i + PIECE)));
		}
	}
}
