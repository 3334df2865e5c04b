// Stand-in for the Baidu map SDK: a public transport plan, walking routes between lines.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRoutePlan {
	final List<MKRoute> routes = new ArrayList<MKRoute>();
	final List<Line> lines = new ArrayList<Line>();

	public int getNumRoute() {
		return routes.size();
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}

	public Line getLine(int index) {
		return lines.get(index);
	}

	public static class Line {
		String tip;

		public String getTip() {
			return tip;
		}
	}
}
