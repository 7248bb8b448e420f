package com.velvadex.mmdk.request;

/**
 * Status for requests
 */
public enum RequestStatus {
	/**
	 * The order of the values sets their ordinal, so new states should be added at the end.
	 */
	PENDING,
	IN_PROGRESS,
	FAILED,
	SUCCESS;
}
