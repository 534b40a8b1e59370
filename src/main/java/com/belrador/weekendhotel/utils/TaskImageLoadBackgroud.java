/*
 * Loads a bitmap on a new thread, like TaskImageLoad, but shows it as the view's background.
 * execute fetches param's URL from BitmapCache, stores the result and posts message 1 to a Handler
 * bound to the creating thread. handleMessage wraps the bitmap in a BitmapDrawable only while the
 * view is alive and its tag still equals that URL, which stops a reused view from showing another
 * row's picture. The tag must already be set when the message arrives.
 */
package com.belrador.weekendhotel.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class TaskImageLoadBackgroud{
	private final WeakReference<ImageView> imageViewReference;
	private TaskParam param;
	private Bitmap bitmap;
	public TaskImageLoadBackgroud(ImageView imageView,TaskParam param){
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.param = param;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (imageViewReference != null) {
					ImageView imgV = imageViewReference.get();
					if (imgV != null) {
						// A null bitmap, including a failed load, leaves the current background
						// unchanged, whereas TaskImageLoad clears its image.
						if (bitmap != null) {
							if (imgV.getTag().toString().equals(param.getUrl())) {
								BitmapDrawable bd = new BitmapDrawable(bitmap);
								imgV.setBackgroundDrawable(bd);
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// 加载图片
	private Bitmap loadImageFile(String url) {
		try {
			return BitmapCache.getInstance().getBitmap(url);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "fetchDrawable failed", e);
			return null;
		}
	}

	public void execute() {
		new Thread(){
			public void run(){
				bitmap = loadImageFile(param.getUrl());
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
