package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a driving route request.
 */
public class DrivingRoutePlanOption {
	PlanNode mFrom;
	PlanNode mTo;
	List<PlanNode> mPassBy = new ArrayList<PlanNode>();

	public DrivingRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}

	public DrivingRoutePlanOption passBy(List<PlanNode> passBy) {
		mPassBy = passBy;
		return this;
	}
}
