/*
 * Holds one route's fields in the form Gson maps to JSON, and converts between Android Location
 * lists and Point lists. The long constructor wraps activity ids in ActivityInfo, the four
 * altitude figures in ClimbStats, the owner id in UserData, and locations in Points. The copy
 * constructor feeds it the getters of any MmdkRouteData. Location lists are transient caches that
 * getLocationPoints and getElevationSummary rebuild on first use from the Point lists. Java
 * serialization goes through a JSON string made with GsonFactory.
 */
package com.velvadex.mmdk.route;

import android.location.Location;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.data.Point;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.api31.GsonFactory;
import com.velvadex.mmdk.utils.Utility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the data for displaying a route info
 *
 */
class Mmdk31_RouteData implements MmdkRouteData {

	/** Default serial version UID */
	private static final long serialVersionUID = 1L;

	/**
	 * Mmdk31_RouteDataDao uses this as its database key and file name, and assigns a generated
	 * value when it is null or zero.
	 */
	@SerializedName("_id")
	private Long mId;

	/**
	 * The DAO stores this in the record's server_id column, and getImageUrl builds thumbnails from
	 * it.
	 */
	@SerializedName("route_id")
	private Long mRouteId;

    @SerializedName("route_key")
    private String mRouteKey;

	@SerializedName("route_name")
	private String mRouteName;

	@SerializedName("activity_type_ids")
	private List<Mmdk31_Route.ActivityInfo> mActivityIds;

	@SerializedName("bookmarked")
	private Boolean mBookmarked;

	@SerializedName("city")
	private String mCity;

	@SerializedName("state")
	private String mState;

	@SerializedName("country")
	private String mCountry;

	/**
	 * Holds ascent, descent and minimum and maximum altitude; each altitude getter returns null
	 * when this object or its own value is null.
	 */
	@SerializedName("climb_stats")
	private Mmdk31_Route.ClimbStats mClimbStats;

	@SerializedName("privacy_setting")
	private Privacy mPrivacy;

	@SerializedName("distance")
	private Double mDistanceMeters;

	@SerializedName("local_distance_away")
	private Double mAwayMeters;

	/**
	 * These Point lists are what gets serialized; the Location lists below are derived from them.
	 */
	@SerializedName("points")
	private List<Point> mGpsPoints;

	@SerializedName("local_elevation")
	private List<Point> mElevPoints;

	@SerializedName("user")
	private UserData mOwner;

	// Non GSON attributes
	private transient List<Location> mGpsLocations;

	/**
	 * Both caches are null until their getter first runs and are not restored by readObject.
	 */
	private transient List<Location> mElevLocations;

	/** Default constructor */
	public Mmdk31_RouteData() {

	}

	/**
	 * The altitudes arrive here as min, max, ascent, descent, but ClimbStats takes them as ascent,
	 * descent, min, max. ClimbStats is built even when all four are null.
	 */
	protected Mmdk31_RouteData(Long id, Long routeId, String routeKey, String routeName, List<Long> routeTypes, String city, String state,
			String country, Double minAlt, Double maxAlt, Double deltaAlt, Double deltaAltNeg, Privacy privacySetting, Double routeDistance, Double routeDistanceAway,
			List<Location> route, List<Location> elevation, Boolean bookmarked, Long ownerId) {

        mId = (id != null) ? Long.valueOf(id.longValue()) : null;
        mRouteId = (routeId != null) ? Long.valueOf(routeId.longValue()) : null;
        mRouteKey = routeKey;
		mRouteName = routeName;

		// A null routeTypes leaves mActivityIds null. A null element throws NullPointerException
		// at longValue.
		if (routeTypes != null) {
			mActivityIds = new ArrayList<Mmdk31_Route.ActivityInfo>(routeTypes.size());
			for (Long actId : routeTypes) {
				mActivityIds.add(new Mmdk31_Route.ActivityInfo(actId.longValue()));
			}
		}

		mCity = city;
		mState = state;
		mCountry = country;
		mClimbStats = new Mmdk31_Route.ClimbStats(deltaAlt, deltaAltNeg, minAlt, maxAlt);
		mPrivacy = privacySetting;
		mDistanceMeters = (routeDistance != null) ? Double.valueOf(routeDistance.doubleValue()) : null;
		mAwayMeters = (routeDistanceAway != null) ? Double.valueOf(routeDistanceAway.doubleValue()) : null;
		// Only the Point form is kept; the Location caches stay null until requested.
		mGpsPoints = (route != null) ? Point.createPoints(route) : null;
		mElevPoints = (elevation != null) ? Point.createPoints(elevation) : null;
		mBookmarked = bookmarked;
        mOwner = (ownerId != null) ? new UserData(ownerId) : null;
    }

    /**
     * Goes through the source's getters, so its Location lists are turned into new Point lists
     * here.
     */
    protected Mmdk31_RouteData(MmdkRouteData route) {
        this(route.getId(), route.getRouteId(), route.getRouteKey(), route.getRouteName(), route.getActivityIds(), route.getCity(), route.getState(), route
                .getCountry(), route.getAltitudeMin(), route.getAltitudeMax(), route.getElevationAscent(), route.getElevationDescent(), route.getPrivacy(),
                route.getRouteDistance(), route.getDistanceAway(), route.getLocationPoints(), route.getElevationSummary(),
                route.getBookmarked(), route.getOwnerId());
	}

	public Long getId() {
		return (mId != null) ? Long.valueOf(mId.longValue()) : null;
	}

    public Boolean getBookmarked() {
        return (mBookmarked != null ? Boolean.valueOf(mBookmarked.booleanValue()) : null);
    }

    public Double getDistanceAway() {
        return mAwayMeters;
    }

    public Long getRouteId() {
        return mRouteId;
    }

    public String getRouteKey() {
        return mRouteKey;
    }

    /**
     * Returns null rather than an empty list when Utility.isEmpty reports no activities; otherwise
     * unwraps each ActivityInfo id in list order.
     */
    public List<Long> getActivityIds() {

        List<Long> ret = null;
        if (!Utility.isEmpty(mActivityIds)) {
            ret = new ArrayList<Long>(mActivityIds.size());
            for (Mmdk31_Route.ActivityInfo info : mActivityIds) {
                ret.add(info.getId());
            }
        }

        return ret;
    }

    public String getRouteName() {
		return mRouteName;
	}

    /**
     * Without a server route id no thumbnail URL can be built, so null is returned.
     */
    public String getImageUrl() {
        return (mRouteId != null) ? Mmdk31_Api.getThumbnailUrl(mRouteId.longValue()) : null;
    }

    public String getImageUrl(ImageView imageView) {
        return (mRouteId != null) ? Mmdk31_Api.getThumbnailUrl(mRouteId.longValue(), imageView) : null;
    }

    public Privacy getPrivacy() {
		return mPrivacy;
	}

	public String getCity() {
		return mCity;
	}

	public String getState() {
		return mState;
	}

	public String getCountry() {
		return mCountry;
	}

	public Double getElevationAscent() {
		return (mClimbStats != null && mClimbStats.getAscent() != null)
                ? Double.valueOf(mClimbStats.getAscent().doubleValue()) : null;
	}

	public Double getElevationDescent() {
        return (mClimbStats != null && mClimbStats.getDescent() != null)
                ? Double.valueOf(mClimbStats.getDescent().doubleValue()) : null;
    }

	public Double getAltitudeMax() {
		return (mClimbStats != null && mClimbStats.getAltitudeMax() != null)
                ? Double.valueOf(mClimbStats.getAltitudeMax().doubleValue()) : null;
	}

	public Double getAltitudeMin() {
		return (mClimbStats != null && mClimbStats.getAltitudeMin() != null)
                ? Double.valueOf(mClimbStats.getAltitudeMin().doubleValue()) : null;
	}

	public Double getRouteDistance() {
		return mDistanceMeters;
	}

	public List<Location> getElevationSummary() {
		// Converts once and reuses the result. setElevPoints clears the cache so the next call
		// converts again.
		if (mElevLocations == null && mElevPoints != null) {
			mElevLocations = Point.createLocations(mElevPoints);
		}
		return mElevLocations;
	}

	public List<Location> getLocationPoints() {
		if (mGpsLocations == null && mGpsPoints != null) {
			mGpsLocations = Point.createLocations(mGpsPoints);
		}
		return mGpsLocations;
	}

	public Long getOwnerId() {
		return (mOwner != null ? mOwner.getUserId() : null);
	}

	protected void setRouteId(Long routeId) {
	    mRouteId = (routeId != null) ? Long.valueOf(routeId.longValue()) : null;
	}

    protected void setRouteKey(String routeKey) {
        mRouteKey = routeKey;
    }

	public Location getRouteStartLocation() {
		List<Location> points = getLocationPoints();
		// The route starts at the first GPS point; an empty or absent list yields null.
		return (!Utility.isEmpty(points)) ? points.get(0) : null;
	}

	/**
	 * elev must be non-null. Each Point is copied, so the caller's list and points are not shared.
	 */
	protected final void setElevPoints(List<Point> elev) {
		// Reset the elev locations
		mElevLocations = null;
		mElevPoints = new ArrayList<Point>(elev.size());
		for (Point p : elev) {
			mElevPoints.add(new Point(p));
		}
	}

    protected void setDistanceAway(Double meters) {
        mAwayMeters = (meters != null) ? Double.valueOf(meters.doubleValue()) : null;
    }

    public void setBookmarked(boolean bookmarked) {
        // The primitive is autoboxed, so mBookmarked is never null after this call.
        mBookmarked = bookmarked;
    }

    public void setRouteName(String text) {
        mRouteName = text;
    }

    void setCity(String city) {
        mCity = city;
    }

    void setState(String state) {
        mState = state;
    }

    void setCountry(String country) {
        mCountry = country;
    }

    void setClimbStats(Mmdk31_Route.ClimbStats climbStats) {
        mClimbStats = (climbStats != null) ? new Mmdk31_Route.ClimbStats(climbStats) : null;
    }

    /**
     * Creates the list on first use. A null activityId throws NullPointerException.
     */
    public void addActivityId(Long activityId) {
        if (mActivityIds == null) {
            mActivityIds = new ArrayList<Mmdk31_Route.ActivityInfo>();
        }
        mActivityIds.add(new Mmdk31_Route.ActivityInfo(activityId.longValue()));
    }

    public void setId(Long id) {
        mId = (id != null) ? Long.valueOf(id.longValue()) : null;
    }

	public void setRoutePrivacy(Privacy privacy) {
		mPrivacy = privacy;
	}

	public void setRouteDistance(Double meters) {
		mDistanceMeters = (meters != null) ? Double.valueOf(meters.doubleValue()) : null;
	}

	public void setLocationPoints(List<Location> route) {
		if (route == null) {
			mGpsLocations = null;
			mGpsPoints = null;
		} else {
		    // The caller's list is copied into a new list, but the Location objects themselves are
		    // shared. mGpsPoints is rebuilt at the same time so both forms describe the same
		    // route.
		    mGpsLocations = new ArrayList<Location>(route.size());
		    mGpsLocations.addAll(route);
			mGpsPoints = Point.createPoints(route);
		}
	}

	/**
	 * Serialize this object
	 * @param oos
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// writeUTF rejects strings whose modified UTF-8 form exceeds 65535 bytes. In that case the
		// JSON is written as a String object, and readObject accepts either form.
		Gson gson = GsonFactory.getInstance();
		String json = gson.toJson(this);
		try {
			oos.writeUTF(json);
		} catch (UTFDataFormatException e) {
			// Too long for writeUTF, so the JSON is written as a string object instead.
			oos.writeObject(json);
		}
	}

	/**
	 * De-serialize this object
	 * @param ois
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		Gson gson = GsonFactory.getInstance();
		String json;
		try {
			// Data written by writeUTF is primitive data, so readObject throws
			// OptionalDataException without consuming it. readUTF then reads it.
			json = (String) ois.readObject();
		} catch (OptionalDataException e) {
			json = ois.readUTF();
		}
		// Gson cannot fill the instance being deserialized, so it parses a temporary copy whose
		// fields are copied over below.
		Mmdk31_RouteData obj = gson.fromJson(json, Mmdk31_RouteData.class);
		mId = obj.mId;
        mRouteId = obj.mRouteId;
        mRouteKey = obj.mRouteKey;
		mRouteName = obj.mRouteName;
		mActivityIds = obj.mActivityIds;
		mBookmarked = obj.mBookmarked;
		mCity = obj.mCity;
		mState = obj.mState;
		mCountry = obj.mCountry;
		mClimbStats = obj.mClimbStats;
		mPrivacy = obj.mPrivacy;
		mDistanceMeters = obj.mDistanceMeters;
		mAwayMeters = obj.mAwayMeters;
		mGpsPoints = obj.mGpsPoints;
		mElevPoints = obj.mElevPoints;
        mOwner = obj.mOwner;
	}

	/**
	 * Matches the nested "user" JSON object, of which only user_id is mapped.
	 */
	static final class UserData {

		@SerializedName("user_id")
		private Long mUserId;

		public UserData(Long ownerId) {
		    mUserId = (ownerId != null) ? Long.valueOf(ownerId.longValue()) : null;
        }

        public Long getUserId() {
			return (mUserId != null) ? Long.valueOf(mUserId.longValue()) : null;
		}
	}
}
