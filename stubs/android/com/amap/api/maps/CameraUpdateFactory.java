// Stand-in for the AMap SDK's CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, float width, float height) {
				return position;
			}
		};
	}

	/** Centres the box and picks the largest zoom that fits it, less the padding, into the view. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, float width, float height) {
				double west = Projection.x(bounds.southwest.longitude, 0);
				double east = Projection.x(bounds.northeast.longitude, 0);
				double north = Projection.y(bounds.northeast.latitude, 0);
				double south = Projection.y(bounds.southwest.latitude, 0);
				LatLng centre = new LatLng(Projection.latitude((north + south) / 2, 0),
						Projection.longitude((west + east) / 2, 0));
				double zoom = current.zoom;
				if (width > 2 * padding && height > 2 * padding) {
					double zx = Math.log((width - 2 * padding) / Math.max(east - west, 1e-9)) / Math.log(2);
					double zy = Math.log((height - 2 * padding) / Math.max(south - north, 1e-9)) / Math.log(2);
					zoom = Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, Math.min(zx, zy)));
				}
				return new CameraPosition(centre, (float) zoom, 0f, 0f);
			}
		};
	}
}
