package com.velvadex.mmdk.data;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores lat and long data for a single location
 */
public class Point implements Serializable
{
    /** Serial Version UID */
    private static final long   serialVersionUID    = 1L;

    /** Latitude Parameter String */
    @SerializedName("lat")
    private Double              mLat;

    /** Longitude Parameter String */
    @SerializedName("lng")
    private Double              mLng;

    /** Altitude Parameter String */
    @SerializedName("elevation")
    private Double              mAlt;

    /** Accuracy Parameter String */
    @SerializedName("accuracy")
    private Double              mAcc;

    /**
     * Default constructor required by this Serializable object
     */
    public Point()
    {

    }

    /**
     * Copy constructor
     * @param p
     *            {@link Point} to copy
     */
    public Point (Point p)
    {
    	// Copies all four fields, nulls included. p must not be null.
    	this(p.mLat, p.mLng, p.mAlt, p.mAcc);
    }
    
    /**
     * Alternate constructor constructor
     * @param lat
     *            {@link Double} latitude
     * @param lng
     *            {@link Double} longitude
     * @param alt
     *            {@link Double} altitude (will be null if device doesn't have altitude)
     * @param acc
     *            {@link Double}
     */
    public Point ( Double lat, Double lng, Double alt, Double acc )
    {
        // Any of the four may be null. Double is immutable, so valueOf only rewraps.
        mLat = (lat != null) ? Double.valueOf(lat) : null;
        mLng = (lng != null) ? Double.valueOf(lng) : null;
        mAlt = (alt != null) ? Double.valueOf(alt) : null;
        mAcc = (acc != null) ? Double.valueOf(acc) : null;
    }

    /**
     * @return mAcc
     */
    public Double getAcc()
    {
        return mAcc;
    }

    /**
     * @return mAlt
     */
    public Double getAlt()
    {
        return mAlt;
    }

    /**
     * @return mLat
     */
    public Double getLat()
    {
        return mLat;
    }

    /**
     * @return mLng
     */
    public Double getLng()
    {
        return mLng;
    }

    /**
     * @param Acc
     *            {@link Double} Accuracy
     */
    public void setAcc( Double Acc )
    {
        this.mAcc = Acc;
    }

    /**
     * @param Alt
     *            {@link Double} Altitude
     */
    public void setAlt( Double Alt )
    {
        this.mAlt = Alt;
    }

    /**
     * @param Lat
     *            {@link Double} Latitude
     */
    public void setLat( Double Lat )
    {
        this.mLat = Lat;
    }

    /**
     * @param Lng
     *            {@link Double} Longitude
     */
    public void setLng( Double Lng )
    {
        this.mLng = Lng;
    }

    /**
     * This function creates a Point from an Android Location object
     * 
     * @param loc
     *            valid {@link Location}
     * @return valid {@link Point}
     */
    public static Point createPoint( Location loc )
    {
        // Location returns altitude and accuracy as primitives, so a Location with no altitude
        // gives 0.0 here, not null.
        Point ret = new Point();

        ret.mLat = loc.getLatitude();
        ret.mLng = loc.getLongitude();

        ret.mAlt = loc.getAltitude();

        ret.mAcc = (double) loc.getAccuracy();

        return ret;
    }

    /**
     * This function converts a list of android Locations into Points
     * @param locations
     * 			{@link List} of {@link Location}
     * @return {@link List} of {@link Point}
     */
    public static List<Point> createPoints (List<Location> locations) {
    	// A null list returns null, not an empty list. An empty list gives an empty list.
    	List<Point> points = null;
    	
    	if (locations != null) {
    		points = new ArrayList<Point>(locations.size());
    		
    		for (Location l : locations) {
    			points.add(Point.createPoint(l));
    		}
    	}
    	
    	return points;
    }
    
    /**
     * This function converts a Point into Android Location.
     * @param point
     * 			{@link Point} to convert to {@link Location}
     * @return {@link Location}
     */
    public static Location createLocation ( Point point ) 
    {
    	// Fields that are null are left at the Location defaults, so a null lat or lng reads as
    	// 0.0. Accuracy is narrowed to float.
    	Location l = new Location("Point");
    	
    	if (point.mLng != null) {
    		l.setLongitude(point.mLng);
    	}
    	if (point.mLat != null) {
    		l.setLatitude(point.mLat);
    	}
    	if (point.mAlt != null) {
    		l.setAltitude(point.mAlt);
    	}
    	if (point.mAcc != null) {
    		l.setAccuracy(point.mAcc.floatValue());
    	}
    	
    	return l;
    }
    
    /**
     * This function converts a list of Points into android Locations
     * @param points
     * 			{@link List} of {@link Point}
     * @return {@link List} of {@link Location}
     */
    public static List<Location> createLocations (List<Point> points) {
    	// A null list returns null, and null elements throw when dereferenced in createLocation.
    	List<Location> locations = null;
    	
    	if (points != null) {
    		locations = new ArrayList<Location>(points.size());
    		
    		for (Point p : points) {
    			locations.add(Point.createLocation(p));
    		}
    	}
    	
    	return locations;
    }
}
