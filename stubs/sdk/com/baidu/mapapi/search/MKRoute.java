// Stand-in for the Baidu map SDK: one route, a tip and its steps.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {
	final List<Step> steps = new ArrayList<Step>();
	String tip;

	public String getTip() {
		return tip;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public Step getStep(int index) {
		return steps.get(index);
	}

	public static class Step {
		String content;

		public String getContent() {
			return content;
		}
	}
}
