package com.amap.map3d.demo.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Converts between the route-search point type and the map's coordinate type.
 */
public class AMapUtil {

	/**
	 * A route-search point as a map coordinate, for markers and the camera.
	 */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
}
