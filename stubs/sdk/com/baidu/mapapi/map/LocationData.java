// Stand-in for the Baidu map SDK: the data of the my-location overlay.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
