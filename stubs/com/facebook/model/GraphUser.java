package com.facebook.model;

import java.util.Map;

/**
 * Stand-in for the Facebook SDK (served by no registry): a Graph user, as its fields.
 */
public class GraphUser {
	private final Map<String, Object> mFields;

	public GraphUser(Map<String, Object> fields) {
		mFields = fields;
	}

	public Map<String, Object> asMap() {
		return mFields;
	}
}
