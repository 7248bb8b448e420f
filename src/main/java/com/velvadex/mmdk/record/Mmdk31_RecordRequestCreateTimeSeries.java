/*
 * Uploads a saved workout's locally stored time-series points to the remote workouts API as a
 * background retrieval keyed by save id. retrieveData loads the points for that save id and
 * reduces them to per-type min and max aggregates. It then builds a JSON body holding those
 * aggregates, a CSV block with every point and a fixed units table, and posts it with the workout
 * id and signature through Api31. The workout id, start time and distance, converted from meters
 * to miles, are set in the constructor and reused on every call. The result is true when there is
 * nothing to send or when the response carries data, and false otherwise.
 */
package com.velvadex.mmdk.record;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.user.Api31;
import com.velvadex.mmdk.utils.Convert;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Utility;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b><i>Mmdk31_RecordRequestCreateTimeSeries</i></b></p>
 *
 */
class Mmdk31_RecordRequestCreateTimeSeries extends Retriever<Long, Boolean, MmdkCallback<Boolean>> {


    //--------------------------------------------------------------
    // Class Data

    public String URL31_ADD_TIME_SERIES = "/3.1/workouts/add_time_series";

    private Context mAppContext;
    private MmdkSignature mSignature;
    private long mWorkoutId;
    private long mStartTime;
    /**
     * Holds the distance after conversion to miles, not the meters passed to the constructor.
     */
    private double mDistanceMiles;


    //--------------------------------------------------------------
    // Lifecycle

    public Mmdk31_RecordRequestCreateTimeSeries(Context appContext, MmdkSignature signature, Long workoutId, Long startTime,
            Double distanceMeters, int flags) {
        super(flags);
        mAppContext = appContext;
        mSignature = signature;
        // Null arguments become 0. A null distance therefore still produces a totals block, with a
        // distance of 0 miles.
        mWorkoutId = (workoutId != null) ? workoutId.longValue() : 0;
        mStartTime = (startTime != null) ? startTime.longValue(): 0;
        mDistanceMiles = (distanceMeters != null) ? Convert.meterToMile(distanceMeters).doubleValue() : 0;
    }


    //--------------------------------------------------------------
    // Retriever Methods

    @Override
    protected Boolean retrieveData(Long saveId) {

        // If the save id is null, all work is skipped and false is returned.
        Boolean result = false;

        if (saveId != null) {

            try {

                Mmdk31_TimeSeriesDao timeSeriesDao = new Mmdk31_TimeSeriesDao(mAppContext);

                // query for Time Series points for workout
                List<Mmdk31_TimeSeries> timeSeries = timeSeriesDao.getListFromSaveId(saveId);
                // A workout with no stored points counts as success, and nothing is posted.
                if (Utility.isEmpty(timeSeries)) {
                    result = true;

                } else {

                    // get info
                    Set<Mmdk31_TimeSeriesInfo> aggregates = getTimeSeriesAggregates(timeSeries);

                    // create JSONObject
                    JSONObject data = createAddTimeSeriesJSONObject(mWorkoutId, mStartTime, mDistanceMiles, timeSeries, aggregates);

                    // setup request and make it
                    MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.velvadex.com", URL31_ADD_TIME_SERIES);
                    request.setVerb(HttpVerb.POST);
                    // The workout id is sent both as a request parameter and inside the JSON data
                    // body.
                    request.addParam(Mmdk31_ApiKeys.WORKOUT_ID, mWorkoutId);
                    request.addParam("data", data.toString());

                    CreateTimeSeriesResponse resp = Api31.doRequestJson(this, mSignature, request, CreateTimeSeriesResponse.class);
                    // Success needs only a non-null data object; the ignored-points flag inside it
                    // is not checked here.
                    result = (resp != null && resp.getData() != null);
                }

            } catch (JSONException e) {
                Log.exception(e);
                // A JSONException is recorded as EXCEPTION_THROWN and the result stays false.
                setError(MmdkErrorType.EXCEPTION_THROWN, e);
            }
        }
        return result;
    }


    //--------------------------------------------------------------
    // Data Processing

    protected Set<Mmdk31_TimeSeriesInfo> getTimeSeriesAggregates(List<Mmdk31_TimeSeries> timeSeries) {

        // TODO: return better information, at the least the TimeSeries points which are the min/max/etc, also average, if possible

        // get all info
        TreeMap<Mmdk31_TimeSeriesInfo.TYPE, Mmdk31_TimeSeriesInfo> seriesInfo = new TreeMap<Mmdk31_TimeSeriesInfo.TYPE, Mmdk31_TimeSeriesInfo>();
        // Each reading that is present widens a min and max pair for its type, and null readings
        // are skipped. Values are stored as strings, so every comparison parses the stored string
        // back. For example, heart rates 120, 95 and 140 end with min 95 and max 140. Speed and
        // location are not aggregated.
        if (timeSeries != null) {

            Iterator<Mmdk31_TimeSeries> tsp = timeSeries.iterator();
            while (tsp.hasNext()) {
                Mmdk31_TimeSeries point = tsp.next();

                // Heartrate
                Mmdk31_TimeSeriesInfo tsi;
                Integer hr = point.getHeartRate();
                if (hr != null) {
                    tsi = seriesInfo.get(Mmdk31_TimeSeriesInfo.TYPE.HEARTRATE);
                    if (tsi == null) {
                        tsi = new Mmdk31_TimeSeriesInfo(Mmdk31_TimeSeriesInfo.TYPE.HEARTRATE);
                        tsi.setMax(hr.toString());
                        tsi.setMin(hr.toString());
                        seriesInfo.put(Mmdk31_TimeSeriesInfo.TYPE.HEARTRATE, tsi);
                    } else {
                        if (Integer.parseInt(tsi.getMin()) > hr.intValue()) {
                            tsi.setMin(hr.toString());
                        }
                        if (Integer.parseInt(tsi.getMax()) < hr.intValue()) {
                            tsi.setMax(hr.toString());
                        }
                    }
                }

                // Power
                Double pwr = point.getPower();
                if (pwr != null) {
                    tsi = seriesInfo.get(Mmdk31_TimeSeriesInfo.TYPE.POWER);
                    if (tsi == null) {
                        tsi = new Mmdk31_TimeSeriesInfo(Mmdk31_TimeSeriesInfo.TYPE.POWER);
                        tsi.setMin(pwr.toString());
                        tsi.setMax(pwr.toString());
                        seriesInfo.put(Mmdk31_TimeSeriesInfo.TYPE.POWER, tsi);
                    } else {
                        if (Double.parseDouble(tsi.getMin()) > pwr) {
                            tsi.setMin(pwr.toString());
                        }
                        if (Double.parseDouble(tsi.getMax()) < pwr) {
                            tsi.setMax(pwr.toString());
                        }
                    }
                }

                // Cadence
                Integer cad = point.getCadence();
                if (cad != null) {
                    tsi = seriesInfo.get(Mmdk31_TimeSeriesInfo.TYPE.CADENCE);
                    if (tsi == null) {
                        tsi = new Mmdk31_TimeSeriesInfo(Mmdk31_TimeSeriesInfo.TYPE.CADENCE);
                        tsi.setMin(cad.toString());
                        tsi.setMax(cad.toString());
                        seriesInfo.put(Mmdk31_TimeSeriesInfo.TYPE.CADENCE, tsi);
                    } else {
                        if (Integer.parseInt(tsi.getMin()) > cad.intValue()) {
                            tsi.setMin(cad.toString());
                        }
                        if (Integer.parseInt(tsi.getMax()) < cad.intValue()) {
                            tsi.setMax(cad.toString());
                        }
                    }
                }

            } // end: while tsp has next
        }

        // Pull all of the TimeSeriesInfo from TreeMap into HashSet to return.
        Set<Mmdk31_TimeSeriesInfo> set = new HashSet<Mmdk31_TimeSeriesInfo>();
        // The TreeMap guarantees at most one entry per type. Copying the entries into a HashSet
        // drops the key order, so callers must not rely on the order of the returned set.
        Iterator<Mmdk31_TimeSeriesInfo.TYPE> itType = seriesInfo.keySet().iterator();
        Mmdk31_TimeSeriesInfo addSeriesInfo;
        while (itType.hasNext()) {
            addSeriesInfo = seriesInfo.get(itType.next());
            set.add(addSeriesInfo);
        }

        return set;
    }


    //--------------------------------------------------------------
    // JSON Data Object Creation

    protected JSONObject createAddTimeSeriesJSONObject(Long workoutId, long startTime, Double distance, List<Mmdk31_TimeSeries> timeSeries, Set<Mmdk31_TimeSeriesInfo> aggregates) throws JSONException {

        JSONObject data = new JSONObject();

        // required : workout_id
        data.put(Mmdk31_ApiKeys.WORKOUT_ID, workoutId);

        // required : v
        data.put("v", 1);

        // required : start_ts (seconds, with millisecond fraction)
        double ts = startTime % 1000;
        // Splits milliseconds into whole seconds by long division and adds the remainder as a
        // fraction; for example, 1234567 ms becomes 1234 + 567/1000.0 = 1234.567.
        ts = (startTime / 1000) + (ts / 1000.0);
        data.put("start_ts", ts);

        // required : lap
        data.put("lap", 0);

        // optional : totals
        if (distance != null) {
            JSONObject totals = new JSONObject();
            totals.put("distance", distance);
            data.put("totals", totals);
        }

        // optional : aggregates
        JSONObject aggs = getAggregates(aggregates);
        // The aggregates block is left out entirely when no type had a value.
        if (aggs.length() > 0) {
            data.put("aggregates", aggs);
        }

        // required : csv data
        JSONObject csv = getCsv(timeSeries);
        // Every point becomes one CSV row, even when all of its readings are empty.
        data.put("csv", csv);

        // required : units - For this time series stream, we know the units for all time series points, so we're hardcoding the values into the json object, instead of inputing it in to the method.
        JSONObject units = new JSONObject();
        units.put("hr", "beats/min"); //HR is shared between Metric/Imperial
        units.put("lat", "degrees latitude");
        units.put("lng", "degress longitude");
        units.put("speed", "mi/hr");
        units.put("cadence", "rev/min");
        units.put("power", "watt");

        data.put("units", units);

        return data;
    }

    /**
     * Builds one JSON object per aggregate, keyed by its wire name and holding only the non-null
     * min, max and avg entries. Aggregates with no values are dropped. An EMPTY type is logged and
     * skipped because its name stays empty, and if two aggregates share a type, the later one
     * replaces the earlier.
     */
    protected JSONObject getAggregates(Set<Mmdk31_TimeSeriesInfo> aggregates) throws JSONException {
        JSONObject aggs = new JSONObject();
        if (aggregates != null && aggregates.size() > 0) {
            for (Mmdk31_TimeSeriesInfo aggregate : aggregates) {

                JSONObject values = new JSONObject();
                if (aggregate.getMin() != null) {
                    values.put("min", aggregate.getMin());
                }
                if (aggregate.getMax() != null) {
                    values.put("max", aggregate.getMax());
                }
                if (aggregate.getAvg() != null) {
                    values.put("avg", aggregate.getAvg());
                }

                if (values.length() > 0) {
                    String type = "";
                    switch (aggregate.getType()) {
                        case HEARTRATE:
                            type = "hr";
                            break;
                        case CADENCE:
                            type = "cadence";
                            break;
                        case POWER:
                            type = "power";
                            break;
                        case EMPTY:
                            Log.exception("Bad use of addTimeSeries, should not send TimeSeriesInfo with EMPTY type!  Shame on you, sit in the corner.");
                            break;
                    }
                    if (type.length() > 0) {
                        aggs.put(type, values);
                    }
                }
            }
        }
        return aggs;
    }

    /**
     * Each row follows the header's column order and leaves an empty field for every null value.
     * The time offset is written as seconds with a fraction (65250 becomes 65.25), while the
     * timestamp uses integer division to whole seconds (1234567 becomes 1234).
     */
    protected static JSONObject getCsv(List<Mmdk31_TimeSeries> timeSeries) throws JSONException {
        JSONObject csv = new JSONObject();

        // set header
        csv.put("header", "td,lat,lng,hr,speed,cadence,power,timestamp");

        // add data
        JSONArray csvData = new JSONArray();
        // The list must not be null; retrieveData calls this only after checking that the list is
        // not empty.
        Iterator<Mmdk31_TimeSeries> iter = timeSeries.iterator();
        while (iter.hasNext()) {
            Mmdk31_TimeSeries point = iter.next();

            StringBuilder s = new StringBuilder()
                    .append((point.getTimeOffset() != null ? point.getTimeOffset().longValue() / 1000.0 : ""))            //td
                    .append(",").append((point.getLatitude() != null ? point.getLatitude() : ""))                          //lat
                    .append(",").append((point.getLongitude() != null ? point.getLongitude() : ""))                        //lng
                    .append(",").append((point.getHeartRate() != null ? point.getHeartRate() : ""))                        //hr
                    .append(",").append((point.getSpeed() != null ? point.getSpeed() : ""))                                //speed
                    .append(",").append((point.getCadence() != null ? point.getCadence() : ""))                            //cadence
                    .append(",").append((point.getPower() != null ? point.getPower() : ""))                                //power
                    .append(",").append((point.getTimestamp() != null ? point.getTimestamp().longValue() / 1000 : ""))     //timestamp
                    ;
            csvData.put(s.toString());
        }
        csv.put("data", csvData);

        return csv;
    }


    //--------------------------------------------------------------
    // Response Object Types

    private static class CreateTimeSeriesResponse extends Response<CreateTimeSeriesData> {}

    /**
     * Gson maps the response's data object onto this class, filling pointsIgnored from the ignored
     * field.
     */
    public static class CreateTimeSeriesData {

        // The "ignored" value is an integer where 1 means true and 0 means false.
        @SerializedName(Mmdk31_ApiKeys.POINTS_IGNORED)
        private Integer pointsIgnored;

        public boolean removedPoints() {
            // The Integer is unboxed, so this throws NullPointerException when the response had no
            // ignored field.
            return (pointsIgnored.intValue() == 1);
        }
    }


}
