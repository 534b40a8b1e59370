// Stand-in for the AMap SDK's MapView (a map renderer, not rebuilt): a plain view that hands out one AMap,
// passes taps on to it and draws its markers where they are; it draws no tiles.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.Marker;

public class MapView extends View {
	private final AMap map = new AMap(this);
	private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
		dot.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		for (Marker marker : map.markers()) {
			Point at = map.getProjection().toScreenLocation(marker.getPosition());
			Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
			if (icon != null && !icon.isRecycled()) {
				canvas.drawBitmap(icon, at.x * density - icon.getWidth() / 2f, at.y * density - icon.getHeight(), null);
			} else {
				canvas.drawCircle(at.x * density, at.y * density, 8 * density, dot);
			}
		}
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		post(new Runnable() {
			@Override
			public void run() {
				map.loaded();
			}
		});
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			return map.tap(map.toMapUnits(event.getX()), map.toMapUnits(event.getY()));
		}
		return true;
	}
}
