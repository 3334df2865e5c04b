// Stand-in for the Baidu map SDK: receives the answers of an MKSearch (a result, or null with a non-zero error).
package com.baidu.mapapi.search;

public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult result, int type, int error);

	void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

	void onGetAddrResult(MKAddrInfo result, int error);

	void onGetBusDetailResult(MKBusLineResult result, int error);

	void onGetSuggestionResult(MKSuggestionResult result, int error);

	void onGetPoiDetailSearchResult(int type, int error);
}
