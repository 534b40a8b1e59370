// Stand-in for the AMap SDK's Projection: Web Mercator arithmetic over the map's camera and view size.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 20f;

	private final CameraPosition camera;
	private final float width, height;

	Projection(CameraPosition camera, float width, float height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public VisibleRegion getVisibleRegion() {
		double cx = x(camera.target.longitude, camera.zoom);
		double cy = y(camera.target.latitude, camera.zoom);
		LatLng southwest = new LatLng(latitude(cy + height / 2, camera.zoom), longitude(cx - width / 2, camera.zoom));
		LatLng northeast = new LatLng(latitude(cy - height / 2, camera.zoom), longitude(cx + width / 2, camera.zoom));
		return new VisibleRegion(new LatLngBounds(southwest, northeast));
	}

	/** Where a point shows in the view, in the view's units. */
	Point toScreenLocation(LatLng point) {
		return new Point((int) Math.round(x(point.longitude, camera.zoom) - x(camera.target.longitude, camera.zoom) + width / 2),
				(int) Math.round(y(point.latitude, camera.zoom) - y(camera.target.latitude, camera.zoom) + height / 2));
	}

	private static double world(double zoom) {
		return 256 * Math.pow(2, zoom);
	}

	static double x(double longitude, double zoom) {
		return (longitude + 180) / 360 * world(zoom);
	}

	static double y(double latitude, double zoom) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world(zoom);
	}

	static double longitude(double x, double zoom) {
		return x / world(zoom) * 360 - 180;
	}

	static double latitude(double y, double zoom) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world(zoom)))));
	}
}
