/*
 * Keeps one shared, lazily created map from URL to decoded bitmap.
 */
package com.belrador.weekendhotel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Bitmaps by URL: each is downloaded once and then kept in memory.
 */
public class BitmapCache {
	private static BitmapCache instance;
	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * The lock covers only the map, so the download and decode run unlocked. A stream that doesn't
	 * decode gives null and isn't stored, so the next call tries again. The stream is closed even
	 * when decoding throws.
	 */
	public Bitmap getBitmap(String url) throws IOException {
		synchronized (bitmaps) {
			if (bitmaps.containsKey(url)) {
				return bitmaps.get(url);
			}
		}
		InputStream in = new URL(url).openStream();
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap != null) {
				synchronized (bitmaps) {
					bitmaps.put(url, bitmap);
				}
			}
			return bitmap;
		} finally {
			in.close();
		}
	}
}
