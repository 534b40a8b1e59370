// Stand-in for the AMap SDK's AMap (a map renderer, not rebuilt): it keeps the camera, the markers and
// the listeners, and reports the end of each camera move the way the real map does, on the main thread.
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.9, 116.4), 10f, 0f, 0f);
	private OnCameraChangeListener cameraListener;
	private OnMapLoadedListener loadedListener;
	private OnMarkerClickListener markerListener;

	AMap(MapView view) {
		this.view = view;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update, long duration, final CancelableCallback callback) {
		camera = update.apply(camera, width(), height());
		view.invalidate();
		if (cameraListener != null) {
			cameraListener.onCameraChange(camera);
		}
		final CameraPosition end = camera;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (cameraListener != null) {
					cameraListener.onCameraChangeFinish(end);
				}
				if (callback != null) {
					callback.onFinish();
				}
			}
		}, duration);
	}

	public Projection getProjection() {
		return new Projection(camera, width(), height());
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	List<Marker> markers() {
		return new ArrayList<Marker>(markers);
	}

	void loaded() {
		if (loadedListener != null) {
			loadedListener.onMapLoaded();
		}
	}

	/** A tap on the view: the marker under it, if any, goes to the click listener. */
	boolean tap(float x, float y) {
		float radius = 16;
		for (Marker marker : new ArrayList<Marker>(markers)) {
			Point p = getProjection().toScreenLocation(marker.getPosition());
			if (Math.abs(p.x - x) <= radius && Math.abs(p.y - y) <= radius) {
				if (markerListener != null) {
					markerListener.onMarkerClick(marker);
				}
				return true;
			}
		}
		return false;
	}

	private float density() {
		return view.getResources().getDisplayMetrics().density;
	}

	private float width() {
		return view.getWidth() / density();
	}

	private float height() {
		return view.getHeight() / density();
	}

	float toMapUnits(float pixels) {
		return pixels / density();
	}
}
