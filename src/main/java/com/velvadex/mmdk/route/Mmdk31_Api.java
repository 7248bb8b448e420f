package com.velvadex.mmdk.route;

import android.widget.ImageView;

import com.velvadex.mmdk.data.api31.Api;

/**
 * This contains the route API constants that are used by the Mmdk
 *
 */
class Mmdk31_Api extends com.velvadex.mmdk.data.api31.Api {
	public static final String URL31_ROUTES = "/3.1/routes/";
	public static final String URL31_GEO = "/3.1/geocode/";
	public static final String URL31_PHOTO = "/3.1/photo/";
	public static final String URL_BOOKMARK = "/mobile/routes/bookmark";
	
	/**
	 * Routes path for the older API.
	 */
	public static final String URL01_ROUTES = "/route/0.1/user/me/routes";
	
	/**
	 * URL used to get the unique thumbnail link for a route.
	 */
	private static final String ROUTE_THUMBNAIL_PATH = "/routes/thumbnail/%1$d?size=%2$dx%3$d";
	
	/**
	 * Possible sizes for route thumbnails.
	 * @See {@link Mmdk31_Api#getThumbnailUrl(long)}
	 */
	public static final int[] THUMBNAIL_SIZES =
		new int[] { 100, 135, 165, 180, 200, 250, 290, 500  };
	
	/**
	 * Key indicating whether or not a change was successful.
	 */
	public static final String SUCCESSFUL = "successful";
	
	// Standard route parameters.
	public static final String ROUTE_ID = "route_id";
	public static final String ROUTE_NAME = "route_name";
	public static final String CITY_PARAMETER = "city";
	public static final String STATE_PARAMETER = "state";
	public static final String COUNTRY_PARAMETER = "country";
	public static final String PRIVACY = "privacy_setting";
	public static final String ACITIVITY_ID = "activity_type_id";
	public static final String ROUTE_TAGS = "tags";
	public static final String ROUTE_DATA = "route_data";
	public static final String ROUTE_POINTS = "points";
	public static final String ROUTE_DISTANCE = "distance";
	public static final String ROUTE_TYPE_ID = "route_type_id";
	public static final String ROUTE_TOTAL_DISTANCE = "total_distance";
	public static final String ROUTE_DESCRIPTION = "route_description";
	public static final String PHOTO_IDS = "uuids";
	public static final String ROUTE_KEY = "route_key";

	/**
	 * Utility class.
	 */
	private Mmdk31_Api() { }
	
	static final String getThumbnailUrl(long id) {
		return getThumbnailUrl(id, null);
	}

	/**
	 * Passing a null view skips sizing and uses the largest size, 500.
	 */
	static final String getThumbnailUrl(long id, ImageView iv) {
		final String path;
		int size = THUMBNAIL_SIZES[THUMBNAIL_SIZES.length - 1];
		if(iv != null) {
			// Uses the smaller side so the square thumbnail covers at least that side; a view not
			// yet laid out has size 0 and gets the smallest size, 100.
			final int smallest = Math.min(iv.getHeight(), iv.getWidth());

			// pick the first size that covers the view, or the largest one
			int i = 0;
			// The bounds test comes second, but i stops at the last index, so THUMBNAIL_SIZES[i]
			// never goes out of range. Example: smallest 170 gives 180; smallest 600 gives 500.
			while(smallest > THUMBNAIL_SIZES[i] && i < THUMBNAIL_SIZES.length - 1) {
				++i;
			}
			
			size = THUMBNAIL_SIZES[i];
		}

		// With id 42 and size 180 this gives "/routes/thumbnail/42?size=180x180".
		path =
			String.format(
				ROUTE_THUMBNAIL_PATH,
				id,
				size,
				size);
		return Api.constructUri(
			"http://",
			"www.velvadex.com",
			path);
	}
}
