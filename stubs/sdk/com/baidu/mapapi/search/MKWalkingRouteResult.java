// Stand-in for the Baidu map SDK: the plans a route search found, and its start.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKWalkingRouteResult {
	final List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();
	MKPlanNode start;

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}

	public MKPlanNode getStart() {
		return start;
	}
}
