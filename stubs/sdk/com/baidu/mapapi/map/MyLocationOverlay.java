// Stand-in for the Baidu map SDK: the overlay that marks the user's position on a MapView.
package com.baidu.mapapi.map;

public class MyLocationOverlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public boolean enableCompass() {
		return false;
	}
}
