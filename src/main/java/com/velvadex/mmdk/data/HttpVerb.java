package com.velvadex.mmdk.data;

/**
 * This enum represents the various types of http verbs
 */
public enum HttpVerb {
	/**
	 * The HTTP request methods. The constants carry no data beyond their names.
	 */
	DELETE,
	GET,
	POST,
	PUT,
	PATCH,
	HEAD,
	OPTIONS,
	TRACE
}
