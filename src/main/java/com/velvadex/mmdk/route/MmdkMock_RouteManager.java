/*
 * Answers route manager calls with generated data rather than server requests. Each call builds
 * the route or list it will return and hands it to MmdkMock_RouteRequest or
 * MmdkMock_RouteRequestList, which then report through the callback. The static helpers build
 * routes whose points step along a fixed line.
 */
package com.velvadex.mmdk.route;

import android.content.Context;
import android.location.Location;

import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.Point;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.error.MmdkError;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MmdkMock_RouteManager extends MmdkRouteManager {

    protected int mFlags;
    
    public MmdkMock_RouteManager(Context appContext, MmdkSignature signature, int flags) {
        super(appContext, signature, flags);
        this.mFlags = flags;
    }

    @Override
    public MmdkRequest createRoute(MmdkRouteData route, final MmdkRouteDataCallback callback) {
        // The passed route itself is delivered back as the created route.
        MmdkRouteRequestGet request = new MmdkMock_RouteRequest(route, mFlags);
        request.setCallback(callback);
        request.execute();
        // An MmdkRequest handle is returned only while the request is still running after execute;
        // otherwise the result is null.
        return !request.isRunning() ? null : new MmdkRequest(request);
    }

    @Override
    public MmdkRequest deleteRoute(MmdkRoute route, final MmdkRouteCallback callback) {
        MmdkRouteCallback user = callback;
        // Wraps the caller's route callback so the route data request can report through it.
        MmdkRouteDataCallback internal = new MmdkRouteDataCallback() {
            @Override
            public void onCallback(MmdkRouteData data, MmdkError error) {
                user.onCallback(data, error);
            }
        };
        // The deleted route is answered with a generated route carrying the same id.
        MmdkRouteData routeData = createMmdk31RouteData(route.getRouteId()); // Fake route with "data"
        MmdkRouteRequestGet request = new MmdkMock_RouteRequest(routeData, mFlags);
        request.setCallback(internal);
        request.execute();
        return !request.isRunning() ? null : new MmdkRequest(request);
    }

    @Override
    public MmdkRequest getRoute(long routeId, MmdkRouteDataCallback callback) {
        // The default generated route has 10 location points and 3 elevation points.
        MmdkRouteData route = createMmdk31RouteData(routeId);
        MmdkRouteRequestGet request = new MmdkMock_RouteRequest(route, mFlags);
        request.setCallback(callback);
        request.execute();
        return !request.isRunning() ? null : new MmdkRequest(request);
    }

    @Override
    public MmdkRouteBuilder getRouteBuilder() {
        return new Mmdk31_RouteBuilder();
    }

    @Override
    public MmdkRequest getRouteList(MmdkRouteFilter filter, MmdkRouteListCallback callback) {
        // Five routes are generated with random ids and copied into an MmdkRoute list, since
        // Mmdk31_RouteList takes MmdkRoute elements.
        List<Mmdk31_Route> tmpList= createMmdk31RouteList(5);
        ArrayList<MmdkRoute> list = new ArrayList<MmdkRoute>(tmpList.size());
        for (Mmdk31_Route route : tmpList) {
            list.add(route);
        }
        MmdkRouteList routeList = new Mmdk31_RouteList(Integer.valueOf(5), Integer.valueOf(0), list);
        MmdkRouteRequestList request = new MmdkMock_RouteRequestList(routeList, mFlags);
        request.setCallback(callback);
        request.execute();
        return !request.isRunning() ? null : new MmdkRequest(request);
    }

    @Override
    public MmdkRouteFilter getRouteFilter() {
        return new MmdkRouteFilterImpl();
    }


    /**
     * Point i is offset by 0.0001 in both latitude and longitude and by i seconds in time, e.g. i
     * = 2 adds 0.0002 to each coordinate and 2000 ms to the timestamp.
     */
    public static List<Location> createLocations(int n) {
        Double lng = -104.99699870d;
        Double lngChng = 0.0001d;
        Double lat = 39.75632465d;
        Double latChng = 0.0001d;
        Long ts = 1360350469642L;
        long tsChng = 1000L;
        
        ArrayList<Location> list = new ArrayList<Location>(n);
        for(int i=0; i<n; i++) {
            Location l = new Location("Mock");
            l.setLatitude(lat + latChng * i);
            l.setLongitude(lng + lngChng * i);
            l.setTime(ts + i * tsChng); 
            list.add(l);
        }
        return list;
    }

    /**
     * Altitude rises by 0.5 per point, e.g. i = 4 gives 1609.34 + 2.0 = 1611.34; the fourth Point
     * argument is left null.
     */
    public static List<Point> createElevationPoints(int n) {
        Double alt = 1609.34d;
        Double altChng = 0.5d;
        Double lng = -104.99699870d;
        Double lngChng = 0.0001d;
        Double lat = 39.75632465d;
        Double latChng = 0.0001d;
        
        ArrayList<Point> list = new ArrayList<Point>(n);
        for(int i=0; i<n; i++) {
            Point p = new Point(
                    Double.valueOf(lat + latChng * i),
                    Double.valueOf(lng + lngChng * i),
                    Double.valueOf(alt + altChng * i),
                    null);
            list.add(p);
        }
        return list;
    }

    public static Mmdk31_RouteData createMmdk31RouteData(long routeId) {
        return createMmdk31RouteData(routeId, 10 , 3);
    }
    
    public static Mmdk31_RouteData createMmdk31RouteData(long routeId, int locPoints, int elevPoints) {
        List<Long> ids = new ArrayList<Long>(1);
        ids.add(9L);
        Mmdk31_RouteData route = new Mmdk31_RouteData(
                null,
                routeId,
                null,
                "Demo Route "+ routeId,
                ids,
                "City",
                "State",
                "Country",
                1579.0d,
                1589d,
                10d,
                -10d,
                Privacy.FRIENDS,
                1d,
                258d,
                MmdkMock_RouteManager.createLocations(locPoints),
                null,
                false,
                null);
        route.setElevPoints(createElevationPoints(elevPoints));
        return route;
    }

    public static List<Mmdk31_Route> createMmdk31RouteList(int size) {
        // Subtracting size leaves room for size consecutive ids, and the clamp catches small or
        // negative values, including Math.abs(Long.MIN_VALUE), which stays negative; for example,
        // a random value of 3 with size 5 gives -2, which becomes 1 and yields ids 1 to 5.
        Long startId = Math.abs(new Random().nextLong()) - size;
        if (startId < 1l) {
            startId = 1l;
        }
        ArrayList<Mmdk31_Route> routes = new ArrayList<Mmdk31_Route>(size);
        for (int i=0; i<size; i++) {
            // List entries get no location or elevation points, which keeps the generated list
            // small.
            MmdkRouteData data = createMmdk31RouteData(startId + i, 0, 0);
            routes.add(new Mmdk31_Route(data));
        }
        return routes;
    }
}
