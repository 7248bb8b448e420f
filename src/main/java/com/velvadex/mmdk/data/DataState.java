package com.velvadex.mmdk.data;

/**
 * An enumeration of the possible states of data's freshness, age, etc.
 */
public enum DataState {
	/** Current state */
	CURRENT,
	/** Dirty state */
	DIRTY,
	/** Old state */
	OLD,
	/** Expired state */
	EXPIRED,
	/** Missing state */
	MISSING

}
