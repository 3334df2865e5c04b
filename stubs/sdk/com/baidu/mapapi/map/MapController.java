// Stand-in for the Baidu map SDK: the zoom and centre of a MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;
	private int zoom;
	private GeoPoint center;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		mapView.invalidate();
		return zoom;
	}

	public void enableClick(boolean enable) {
		mapView.setClickable(enable);
	}

	public void animateTo(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}
}
