/*
 * Loads images by URL through three tiers: a synchronized map of soft references in memory, then
 * JPEG files in the image folder on external storage, then a download on a new thread.
 * loadDrawable returns a memory or disk hit at once. On a miss it returns null and later hands the
 * image to an ImageCallback through a Handler on the calling thread, which also writes the file so
 * the next load finds it on disk. The static path getters build and create the storage folders
 * lazily, and each keeps its result in a static field.
 */
package com.belrador.weekendhotel.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	private Map<String, SoftReference<Drawable>> imageCache;

	public AsyncImageLoader() {
		// download threads fill the cache while the calling thread reads it
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}

	/**
	 * The file name is the URL's hash in hex, "_" and the text after the last "/", so ".../pic/b.jpg"
	 * gives "<hash>_b.jpg" and a "b.jpg" in another folder gets a file of its own. A URL ending in
	 * "/" gives "", which savePhoto and getPhoto treat as "no file".
	 */
	private String GetPhotoName(String url) {
		if (url == "") {
			return "";
		} else {
			if (!url.endsWith("/")) {
				return Integer.toHexString(url.hashCode()) + "_" + url.substring(url.lastIndexOf("/") + 1);
			} else {
				return "";
			}
		}
	}

	/**
	 * Errors are printed, not thrown. An out-of-memory decode gives null. The stream is closed
	 * here whether or not decoding worked.
	 */
	public static Drawable loadImageFromUrl(String url) {
		URL m;
		InputStream i = null;
		try {
			m = new URL(url);
			i = (InputStream) m.getContent();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable d = null;
		try {
			d = Drawable.createFromStream(i, "src");
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (i != null) {
			try {
				i.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	/**
	 * Called on the thread that called loadDrawable, and only after a download succeeded, so
	 * imageDrawable is never null here.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Writes only when no file of that name exists yet, so the first download is kept and later
	 * ones are not written. The drawable must be a BitmapDrawable, and it is stored as JPEG at
	 * quality 100.
	 */
	private void savePhoto(String photoName, Drawable drawable) {
		if (photoName == "") {
			return;
		}
		File f = new File(getImageBasePath() + photoName);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(f);
				if (drawable == null) {
					return;
				}
			} catch (IOException e2) {
				e2.printStackTrace();
				return;
			}

			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for an empty name, a missing file, or a decode that runs out of memory;
	 * loadDrawable treats null as a reason to download.
	 */
	private Drawable getPhoto(String photoName) {
		Drawable map = null;

		if (photoName == "") {
			return null;
		}

		File f = new File(getImageBasePath() + photoName);
		if (f.exists()) {
			// 加载图片
			try {
				map = Drawable.createFromPath(getImageBasePath() + photoName);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return map;
			}
		}
		return map;
	}

	// 总文件路径
	private static String basePath;

	// 证据。
	private static String evidencePath;

	// 图片。
	private static String imageBasePath;

	public Drawable loadDrawable(final String imageURL,
			final ImageCallback imageCallback) {
		// The collector may have cleared a soft reference, so a key that is present but holds a
		// null referent falls through to the disk check.
		if (imageCache.containsKey(imageURL)) {
			SoftReference<Drawable> softReference = imageCache.get(imageURL);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// On a disk hit the drawable goes back into memory and is returned. On a miss d stays
		// null, and the caller gets that back at once.
		Drawable d = getPhoto(GetPhotoName(imageURL));
		if (d != null) {
			imageCache.put(imageURL, new SoftReference<Drawable>(d));
		} else {
			// The no-argument Handler binds to the calling thread's Looper, so loadDrawable must
			// be called from a thread that has one, such as the UI thread. The save and the
			// callback then run there.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					savePhoto(GetPhotoName(imageURL), (Drawable) message.obj);
					imageCallback.imageLoaded((Drawable) message.obj, imageURL);
				}
			};

			new Thread() {
				public void run() {
					Drawable drawable = loadImageFromUrl(imageURL);
					// A failed download sends no message, so the callback is never called and
					// nothing is written to disk.
					if (drawable != null) {
						imageCache.put(imageURL, new SoftReference<Drawable>(
								drawable));
						Message message = handler.obtainMessage(0, drawable);
						handler.sendMessage(message);
					}
				}
			}.start();
		}

		return d;
	}

	/**
	 * 是否有SD卡
	 * 
	 * @return 是否有
	 */
	public static boolean hasSdcard() {
		// 判断SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return sdCardExist;

	}

	/**
	 * @return 基础文件路径
	 */
	public static String getBasePath() {
		// Paths chain from this base. An SD root of "/sdcard" gives images under
		// "/sdcard/Android/Data/com.belrador.weekendhotel/images/".
		if (StringUtils.isEmptyString(basePath)) {
			// Without mounted storage the base stays empty, so the later folders are built from
			// the root, e.g. getEvidencePath gives "/Android/Data/".
			if (hasSdcard()) {
				basePath = getSdCardAbsolutePath();
			} else {
				basePath = "";
			}

			FileUtils.createPath(basePath);
		}

		return basePath;
	}

	/**
	 * @return 证据图片文件路径
	 */
	public static String getEvidencePath() {
		if (StringUtils.isEmptyString(evidencePath)) {
			evidencePath = getBasePath() + "/Android/Data/";
			FileUtils.createPath(evidencePath);
		}

		return evidencePath;
	}

	/**
	 * @return 证据文件路径图片文件路径
	 */
	public static String getImageBasePath() {
		if (StringUtils.isEmptyString(imageBasePath)) {
			imageBasePath = getEvidencePath()
					+ "com.belrador.weekendhotel/images/";
			FileUtils.createPath(imageBasePath);
		}

		return imageBasePath;
	}

	/**
	 * 获取SD卡的绝对路径
	 * 
	 * @return SD卡根目录
	 */
	public static String getSdCardAbsolutePath() {
		// getBasePath calls this only after hasSdcard has found storage mounted.
		File sdCardPath = Environment.getExternalStorageDirectory();
		return sdCardPath.getAbsolutePath();
	}
}
