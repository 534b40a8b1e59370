/*
 * Loads one bitmap for an ImageView on a new thread and returns it through a Handler tied to the
 * thread that created this object. execute asks BitmapCache for param's URL, keeps the result in
 * bitmap and posts message 1. handleMessage sets the picture only if the view is still alive and
 * its tag still equals that URL, so a reused view never gets a stale image. A failed or null load
 * clears the image instead. The view's tag must be set before the message arrives.
 */
package com.belrador.weekendhotel.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class TaskImageLoad{
	private final WeakReference<ImageView> imageViewReference;
	private TaskParam param;
	private Bitmap bitmap;
	public TaskImageLoad(ImageView imageView,TaskParam param){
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
						if (bitmap != null) {
							if (imgV.getTag().toString().equals(param.getUrl())) {
								imgV.setImageBitmap(bitmap);
							}
						} else {
							if (imgV.getTag().toString().equals(param.getUrl())) {
								imgV.setImageBitmap(null);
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
