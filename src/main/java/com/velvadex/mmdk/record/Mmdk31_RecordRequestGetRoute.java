/*
 * Builds a route from a saved recording's time-series rows. It collects every point that has a
 * location and keeps the largest total distance seen. The route comes from the route builder of
 * the factory obtained with the same flags this request was created with. A null key returns null.
 */
package com.velvadex.mmdk.record;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkFactory;
import com.velvadex.mmdk.route.MmdkRouteBuilder;
import com.velvadex.mmdk.route.MmdkRouteData;

import java.util.ArrayList;
import java.util.List;

/**
 * <p><b><i>Mmdk31_RecordRequestGetRoute</i></b></p>
 *
 */
class Mmdk31_RecordRequestGetRoute extends MmdkRecordManager.MmdkRecordRequestGetRoute {


    //--------------------------------------------------------------
    // Class Data

    private Context mAppContext;
    /**
     * The flags are kept here as well as passed to super, because retrieveData needs them to get
     * the factory.
     */
    private int mFlags;


    //--------------------------------------------------------------
    // Lifecycle

    /**
     * Constructor.
     */
    public Mmdk31_RecordRequestGetRoute(Context appContext, int flags) {
        super(flags);
        mAppContext = appContext;
        mFlags = flags;
    }


    //--------------------------------------------------------------
    // Retriever Methods

    @Override
    protected MmdkRouteData retrieveData(Long key) {

        MmdkRouteData route = null;

        if (key != null) {

            Mmdk31_TimeSeriesDao timeSeriesDao = new Mmdk31_TimeSeriesDao(mAppContext);
            List<Mmdk31_TimeSeries> series = timeSeriesDao.getListFromSaveId(key);

            List<Location> locations = new ArrayList<Location>(series.size());
            Double totalDistance = 0.0;

            for(Mmdk31_TimeSeries point: series){
                if(point.hasLocation()){
                    // Every location is tagged with the GPS provider name.
                    Location location = point.getLocation(LocationManager.GPS_PROVIDER);
                    locations.add(location);
                }

                Double distance = point.getTotalDistance();
                // The largest total is kept rather than the last one, so a lower later reading
                // does not shrink the distance. With no totals at all, the route distance stays
                // 0.0.
                if(distance != null && distance > totalDistance){
                    totalDistance = distance;
                }
            }

            MmdkFactory factory = Mmdk.getFactory(mFlags);
            MmdkRouteBuilder builder = factory.getRouteManager().getRouteBuilder();
            builder.setLocationPoints(locations).setRouteDistance(totalDistance);
            route = builder.build();
        }

        return route;
    }

}
