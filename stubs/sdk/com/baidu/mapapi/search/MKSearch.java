// Stand-in for the Baidu map SDK: route searches need Baidu's servers, so each one answers one plain step from the
// start to the destination, with the straight-line distance between the two points, through the listener on the
// main looper; a search without both points answers "nothing found".
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch {
	/** The error code of an answer without a result. */
	public static final int RESULT_NOT_FOUND = 100;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	static boolean found(MKPlanNode start, MKPlanNode end) {
		return start != null && start.pt != null && end != null && end.pt != null;
	}

	/** The one route: a single step, which is also its tip, from start to end. */
	static MKRoute route(MKPlanNode start, MKPlanNode end) {
		double lat1 = Math.toRadians(start.pt.getLatitudeE6() / 1E6), lat2 = Math.toRadians(end.pt.getLatitudeE6() / 1E6);
		double dLng = Math.toRadians((end.pt.getLongitudeE6() - start.pt.getLongitudeE6()) / 1E6);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		MKRoute.Step step = new MKRoute.Step();
		step.content = String.format("从起点到终点，约%.1f公里", 6371.0 * 2 * Math.asin(Math.sqrt(a)));
		MKRoute route = new MKRoute();
		route.steps.add(step);
		route.tip = step.content;
		return route;
	}

	static MKRoutePlan plan(MKPlanNode start, MKPlanNode end) {
		MKRoutePlan plan = new MKRoutePlan();
		plan.routes.add(route(start, end));
		return plan;
	}

	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		handler.post(new Runnable() {
			public void run() {
				MKDrivingRouteResult res = null;
				if (found(start, end)) {
					res = new MKDrivingRouteResult();
					res.plans.add(plan(start, end));
					res.start = start;
				}
				listener.onGetDrivingRouteResult(res, res == null ? RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		handler.post(new Runnable() {
			public void run() {
				MKWalkingRouteResult res = null;
				if (found(start, end)) {
					res = new MKWalkingRouteResult();
					res.plans.add(plan(start, end));
					res.start = start;
				}
				listener.onGetWalkingRouteResult(res, res == null ? RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		handler.post(new Runnable() {
			public void run() {
				MKTransitRouteResult res = null;
				if (found(start, end)) {
					MKTransitRoutePlan plan = new MKTransitRoutePlan();
					plan.routes.add(route(start, end));
					res = new MKTransitRouteResult();
					res.plans.add(plan);
					res.start = start;
				}
				listener.onGetTransitRouteResult(res, res == null ? RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}
}
