/*
 * Route entity that Gson fills from 3.1 JSON through the SerializedName fields; it can also be
 * built from values or copied from any MmdkRoute. The value constructor flattens the start
 * Location into latitude and longitude, wraps activity ids in ActivityInfo, the owner id in
 * UserData and the four elevation values in ClimbStats. The getters rebuild the outside shapes
 * from these. Thumbnail URLs come from Mmdk31_Api.getThumbnailUrl, keyed by the route id.
 */
package com.velvadex.mmdk.route;

import android.location.Location;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.data.AbstractEntity;
import com.velvadex.mmdk.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class Mmdk31_Route extends AbstractEntity implements MmdkRoute {
	private static final long serialVersionUID = 1L;

	@SerializedName("name")
	private String mRouteName;
	@SerializedName("distance_away")
	private Double mAwayMeters;
	@SerializedName(Mmdk31_Api.ROUTE_KEY)
	private String mRouteKey;
	@SerializedName("id")
	private Long mRouteId;
	@SerializedName(Mmdk31_Api.ROUTE_DISTANCE)
	private Double mDistanceMeters;
	@SerializedName(Mmdk31_Api.CITY_PARAMETER)
	private String mCity;
	@SerializedName(Mmdk31_Api.STATE_PARAMETER)
	private String mState;
	@SerializedName(Mmdk31_Api.COUNTRY_PARAMETER)
	private String mCountry;
	@SerializedName("start_point_longitude")
	private Double mStartLng;
	@SerializedName("start_point_latitude")
	private Double mStartLat;
	@SerializedName("climb_stats")
	private ClimbStats mClimbStats;
	@SerializedName("bookmarked")
	private Boolean mBookmarked;
	/**
	 * The JSON holds activity types as objects with an id; getActivityIds flattens them back to
	 * plain ids.
	 */
	@SerializedName("activity_types")
	private List<ActivityInfo> mActivityList;
	/**
	 * Only the owner's id is mapped from the nested user object.
	 */
	@SerializedName("user")
	private UserData mOwner;

	
	/**
	 * Leaves every field null; Gson can create instances this way before filling the fields.
	 */
	public Mmdk31_Route() { }

	/**
	 * route must be non-null. Because getBookmarked here turns null into false, copying a
	 * Mmdk31_Route with an unset bookmark gives a copy with false.
	 */
	public Mmdk31_Route(MmdkRoute route) {
		this(
			route.getRouteId(),
			route.getRouteKey(),
			route.getRouteName(),
			route.getActivityIds(),
			route.getRouteDistance(),
			route.getDistanceAway(),
			route.getCity(),
			route.getState(),
			route.getCountry(),

			route.getRouteStartLocation(),
			route.getAltitudeMin(),
			route.getAltitudeMax(),
			route.getElevationAscent(),
			route.getElevationDescent(),

			route.getBookmarked(),
			route.getOwnerId());
	}
	
	/**
	 * Creates a route from its individual values.
	 * @param id
	 * The unique Id of this route object.
	 * @param key
	 * The route key of this route object.
	 * @param name
	 * The name of the route.
	 * @param activity
	 * The activity type ids of the route.
	 * @param distanceMeters
	 * The distance of the route in meters.
	 * @param awayMeters
	 * The distance away from the search location.
	 * @param city
	 * The city the route is located in.
	 * @param state
	 * The State the route is in.
	 * @param country
	 * The Country.
	 * @param startLocation
	 * The start location of the route.
	 * @param altMin
	 * The Minimum altitude of the route.
	 * @param altMax
	 * The Maximum altitude of the route.
	 * @param elevAscent
	 * The Elevation gain of the route.
	 * @param elevDescent
	 * The Elevation decrease of the route.
	 * @param bookmarked
	 * True if this route is bookmarked.
	 * @param ownerId
	 * If owned, the user id of the owner (null otherwise).
	 */
	protected Mmdk31_Route(
			Long id,
			String key,
			String name,
			List<Long> activity,
			Double distanceMeters,
			Double awayMeters,
			String city,
			String state,
			String country,
			Location startLocation,
			Double altMin,
			Double altMax,
			Double elevAscent,
			Double elevDescent,
			Boolean bookmarked,
			Long ownerId) {
		// A null id stays null; any other value is unboxed and boxed again.
		mRouteId =
				id != null ?
						id.longValue() :
						null;
		mRouteKey = key;
		mRouteName = name;
		// A null list leaves mActivityList null, and null entries are skipped, so ids [3, null, 7]
		// give two ActivityInfo objects, 3 and 7.
		if(activity != null) {
			mActivityList = new ArrayList<ActivityInfo>(activity.size());
			for(Long l : activity) {
				if(l != null) {
					mActivityList.add(new ActivityInfo(l.longValue()));
				}
			}
		}
		mDistanceMeters =
				distanceMeters != null ?
						distanceMeters.doubleValue() :
						null;
		mAwayMeters =
				awayMeters != null ?
						awayMeters.doubleValue() :
						null;
		mCity = city;
		mState = state;
		mCountry = country;
		// With no start location both coordinates stay null, and getRouteStartLocation then
		// returns null.
		mStartLng =
				startLocation != null ?
						startLocation.getLongitude() :
						null;
		mStartLat =
				startLocation != null ?
						startLocation.getLatitude() :
						null;
		// Always created here, even when all four values are null. A Gson-parsed route without
		// climb_stats keeps mClimbStats null instead, which is why the elevation getters check it.
		mClimbStats =
				new ClimbStats(
						elevAscent,
						elevDescent,
						altMin,
						altMax);
		mBookmarked = bookmarked != null ?
				bookmarked.booleanValue() :
					null;
		mOwner = ownerId != null ?
				new UserData(ownerId) :
					null;
	}

	/**
	 * Unset maps to false, so this getter never returns null.
	 */
	@Override
	public Boolean getBookmarked() {
		return mBookmarked != null ?
			mBookmarked.booleanValue() :
				false;
	}

	@Override
	public Double getDistanceAway() {
		return mAwayMeters != null ?
			mAwayMeters.doubleValue() :
				null;
	}

	@Override
	public Long getRouteId() {
		return mRouteId != null ?
			mRouteId.longValue() :
				null;
	}

	@Override
	public String getRouteKey() {
		return mRouteKey;
	}

	protected void setRouteId(Long routeId) {
		mRouteId =
				routeId != null ?
						routeId.longValue() :
							null;
	}

	@Override
	public String getRouteName() {
		return mRouteName;
	}

	@Override
	public Double getRouteDistance() {
		return mDistanceMeters != null ?
			mDistanceMeters.doubleValue() :
				null;
	}

	/**
	 * Builds a new Location on each call, with provider "MMDK" and only latitude and longitude
	 * set; null unless both coordinates are present.
	 */
	@Override
	public Location getRouteStartLocation() {
		Location loc = null;
		if(mStartLat != null && mStartLng != null) {
			loc = new Location("MMDK");
			loc.setLatitude(mStartLat);
			loc.setLongitude(mStartLng);
		}
		return loc;
	}
	
	/**
	 * Returns null rather than an empty list when Utility.isEmpty reports no activities.
	 */
	@Override
	public List<Long> getActivityIds() {
		List<Long> ret = null;
		if(!Utility.isEmpty(mActivityList)){
			ret = new ArrayList<Long>(mActivityList.size());
			for(ActivityInfo info : mActivityList) {
				ret.add(info.getId().longValue());
			}
		}
		return ret;
	}

	@Override
	public String getImageUrl() {
		return mRouteId != null ?
			Mmdk31_Api.getThumbnailUrl(mRouteId.longValue()) :
				null;
	}

	/**
	 * Without an id there is no URL. For a 120x300 view the smaller side is 120; it exceeds 100
	 * but not 135, so the thumbnail size is 135. A null view gets the largest size, 500.
	 */
	@Override
	public String getImageUrl(ImageView iv) {
		return mRouteId != null ?
			Mmdk31_Api.getThumbnailUrl(
				mRouteId.longValue(),
				iv) :
					null;
	}

	/**
	 * Returns a copy, so callers cannot change the stored stats; null when the route has none.
	 */
	ClimbStats getClimbStats() {
		return mClimbStats != null ?
			new ClimbStats(mClimbStats) :
				null;
	}

	/**
	 * Uses getBookmarked, so an unset bookmark prints as false.
	 */
	@Override
	public String toString() {
		return
			mRouteId +
			", " +
			mRouteName +
			", " +
			getCity() +
			", " +
			getState() +
			", " +
			getCountry() +
			", " +
			getBookmarked();
	}
	
	@Override
	public String getCity() {
		return mCity;
	}

	@Override
	public String getState() {
		return mState;
	}

	@Override
	public String getCountry() {
		return mCountry;
	}

	/**
	 * Each elevation getter returns null when either the stats object or its value is missing.
	 */
	@Override
	public Double getElevationAscent() {
		return
			mClimbStats != null &&
			mClimbStats.getAscent() != null ?
				mClimbStats.getAscent().doubleValue() :
					null;
	}

	@Override
	public Double getElevationDescent() {
		return
			mClimbStats != null &&
			mClimbStats.getDescent() != null ?
				mClimbStats.getDescent().doubleValue() :
					null;
	}

	@Override
	public Double getAltitudeMax() {
		return
			mClimbStats != null &&
			mClimbStats.getAltitudeMax() != null ?
				mClimbStats.getAltitudeMax().doubleValue() :
					null;
	}

	@Override
	public Double getAltitudeMin() {
		return
			mClimbStats != null &&
			mClimbStats.getAltitudeMin() != null ?
				mClimbStats.getAltitudeMin().doubleValue() :
					null;
	}

	@Override
	public Long getOwnerId() {
		return mOwner != null ? mOwner.getUserId() : null;
	}

	/**
	 * Stored boxed; from here on getBookmarked reports this value instead of the unset default
	 * false.
	 */
	@Override
	public void setBookmarked(boolean bookmarked) {
		mBookmarked = bookmarked;
	}

	static class UserData implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("id")
		private Long mUserId;
		
		public UserData(Long ownerId) {
			mUserId = ownerId != null ?
					ownerId.longValue() :
						null;
		}
		
		public Long getUserId() {
			return mUserId != null ?
					mUserId.longValue() :
						null;
		}
	}

	/**
	 * Climb statistics of the route.
	 * They are optional.
	 */
	static class ClimbStats implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Mapped from the ascent, descent, min and max keys of the climb_stats object.
		 */
		@SerializedName("ascent")
		protected Double mAscent;
		@SerializedName("descent")
		protected Double mDescent;
		@SerializedName("min")
		protected Double mAltMin;
		@SerializedName("max")
		protected Double mAltMax;
		
		public ClimbStats() { }
		
		/**
		 * stats must be non-null; its four values are copied one by one.
		 */
		public ClimbStats(ClimbStats stats) {
			this(
				stats.getAscent(),
				stats.getDescent(),
				stats.getAltitudeMin(),
				stats.getAltitudeMax());
		}
		

		public ClimbStats(
				Double ascent,
				Double descent,
				Double altMin,
				Double altMax) {
			mAscent =
				ascent != null ?
					ascent.doubleValue() :
						null;
			mDescent =
				descent != null ?
					descent.doubleValue() :
						null;
			mAltMin =
				altMin != null ?
					altMin.doubleValue() :
						null;
			mAltMax =
				altMax != null ?
					altMax.doubleValue() :
						null;
		}
		
		public Double getAscent() {
			return mAscent;
		}
		
		public Double getDescent() {
			return mDescent;
		}
		
		public Double getAltitudeMax() {
			return mAltMax;
		}
		
		public Double getAltitudeMin() {
			return mAltMin;
		}
	}

	/**
	 * Built in code from a primitive long, so the id is non-null then; a Gson-parsed entry can
	 * leave it null.
	 */
	protected static class ActivityInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("id")
		private Long mId;
		
		public ActivityInfo(long id) {
			mId = id;
		}
		
		public Long getId() {
			return mId;
		}
	}
}
