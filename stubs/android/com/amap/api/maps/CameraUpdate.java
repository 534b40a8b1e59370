// Stand-in for the AMap SDK's CameraUpdate: a camera move, worked out against the map's camera and size.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
	abstract CameraPosition apply(CameraPosition current, float width, float height);
}
