/*
 * Holds one page's activity list. items is null until filled, so check it before iterating.
 */
package com.cynovia.irunningplus.runkeeper;

import java.util.List;

/**
 * One page of the fitnessActivities feed: the newest activities first, each with the uri of its
 * summary.
 */
public class FitnessActivityFeed {

	List<FitnessActivityItem> items = null;

	public List<FitnessActivityItem> getItems() {
		return items;
	}
}
