/*
 * Maps one sample of a recording to a row of the timeseries table: its save session id, timestamp
 * and offset, distance change and running total, speed, heart rate, cadence, power and position.
 * Points are built from raw values, from an android Location whose coordinates, altitude and
 * accuracy are unpacked, by copying another point, or by condensing a list through mergePoints.
 * Condensing keeps the latest timestamp with its offset, sums distance changes, keeps the largest
 * running total and averages every other reading over only the points that carry it. Stored points
 * turn back into Location objects through getLocation, singly or for a whole list.
 */
package com.velvadex.mmdk.record;

import android.location.Location;
import android.location.LocationManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.mmdk.data.AbstractEntity;
import com.velvadex.mmdk.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = Mmdk31_TimeSeries.TABLE_NAME)
class Mmdk31_TimeSeries extends AbstractEntity {

    /**
     * Database related fields.
     */
    protected static final String COLUMN_ALTITUDE = "altitude";
    protected static final String COLUMN_SPEED = "speed";
    protected static final String COLUMN_CHANGE_DISTANCE = "changeDistance";
    protected static final String COLUMN_TOTAL_DISTANCE = "totalDistance";
    protected static final String COLUMN_CADENCE = "cadence";
    protected static final String COLUMN_HEARTRATE = "heartRate";
    protected static final String COLUMN_POWER = "power";
    protected static final String COLUMN_LATITUDE = "latitude";
    protected static final String COLUMN_LONGITUDE = "longitude";
    protected static final String COLUMN_ACCURACY = "accuracy";
    protected static final String COLUMN_TIMESTAMP = "timestamp";
    /**
     * Points are linked to their save session through this column, which holds the save id rather
     * than the point's own row id.
     */
    protected static final String COLUMN_SAVE_ID = "saveId";

    /**
     * The timestamp offset in this time series point.
     */
    protected static final String COLUMN_TIME_OFFSET = "timeOffset";

    /**
     * Database related fields.
     */
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "timeseries";

    /**
     * The id generated when the data was saved in the workout.
     */
    @DatabaseField(columnName = COLUMN_SAVE_ID,
            canBeNull = false)
    private Long mSaveInfoId;

    /**
     * Timestamp at which the data was recorded.
     */
    @DatabaseField(columnName = COLUMN_TIMESTAMP,
            canBeNull = false)
    private Long mTimestamp;

    /**
     * The offset timestamp in the TimeSeries
     */
    @DatabaseField(columnName = COLUMN_TIME_OFFSET,
            canBeNull = false)
    private Long mTimeOffset;

    /**
     * Altitude of location.
     */
    @DatabaseField(columnName = COLUMN_ALTITUDE,
            canBeNull = true)
    private Double mAltitude;

    /**
     * Speed of recording.
     */
    @DatabaseField(columnName = COLUMN_SPEED,
            canBeNull = true)
    public Double mSpeed;

    /**
     * Change in meters from previous point.
     */
    @DatabaseField(columnName = COLUMN_CHANGE_DISTANCE,
            canBeNull = true)
    Double mChangeMeters;

    /**
     * Total distance in meters since start.
     */
    @DatabaseField(columnName = COLUMN_TOTAL_DISTANCE,
            canBeNull = true)
    Double mTotalMeters;

    /**
     * Cadence from sensor.
     */
    @DatabaseField(columnName = COLUMN_CADENCE,
            canBeNull = true)
    private Integer mCadence;

    /**
     * Heart Rate from sensor.
     */
    @DatabaseField(columnName = COLUMN_HEARTRATE,
            canBeNull = true)
    private Integer mHeartRate;

    /**
     * Power value from sensor.
     */
    @DatabaseField(columnName = COLUMN_POWER,
            canBeNull = true)
    private Double mPower;

    /**
     * Location longitude value.
     */
    @DatabaseField(columnName = COLUMN_LONGITUDE,
            canBeNull = true)
    private Double mLongitude;

    /**
     * Location latitude value.
     */
    @DatabaseField(columnName = COLUMN_LATITUDE,
            canBeNull = true)
    private Double mLatitude;

    /**
     * Location accuracy radius of confidence value.
     */
    @DatabaseField(columnName = COLUMN_ACCURACY,
            canBeNull = true)
    private Double mAccuracy;

    /**
     * Returns null for an empty list, a copy of the only point for a one-element list, and a
     * condensed point otherwise, so three points yield one new point built by the list
     * constructor; a null list throws because size is read before any check.
     */
    public static Mmdk31_TimeSeries mergePoints(final List<Mmdk31_TimeSeries> points) {
        final int size = points.size();
        return size == 0 ? null : size == 1 ? new Mmdk31_TimeSeries(points.get(0))
                : new Mmdk31_TimeSeries(points);
    }

    /**
     * A null list gives null rather than an empty list. Each point yields one Location named with
     * the GPS provider, in list order, even when the point has no coordinates, so the result has
     * the same size as the input.
     */
    protected static List<Location> convertTimeSeriesToLocations(final List<Mmdk31_TimeSeries> timeSeries) {
        List<Location> result = null;
        if (timeSeries != null) {
            result = new ArrayList<>(timeSeries.size());
            for (final Mmdk31_TimeSeries p : timeSeries) {
                final Location l = p.getLocation(LocationManager.GPS_PROVIDER);
                result.add(l);
            }
        }
        return result;
    }

    /**
     * Simple constructor.
     */
    protected Mmdk31_TimeSeries() {
    }

    /**
     * Constructor from location.
     *
     * @param saveInfoId     The id of save info generated.
     * @param timeStamp      The timestamp of the point.
     * @param timeOffset     The timestamp offset.
     * @param changeDistance The change in distance.
     * @param totalDistance  The total distance.
     * @param speed          The speed reading.
     * @param heartRate      The heart rate reading.
     * @param cadence        The cadence reading.
     * @param power          The power reading.
     * @param location       The location reading.
     */
    public Mmdk31_TimeSeries(final long saveInfoId, final long timeStamp, final long timeOffset,
                             final Double changeDistance, final Double totalDistance,
                             final Double speed, final Integer heartRate,
                             final Integer cadence, final Double power, final Location location) {
        // A null location makes longitude, latitude, altitude and accuracy all null; the float
        // accuracy is widened to Double.
        this(saveInfoId, timeStamp, timeOffset, changeDistance, totalDistance,
                speed, heartRate, cadence, power,
                location != null ? Double.valueOf(location.getLongitude()) : null,
                location != null ? Double.valueOf(location.getLatitude()) : null,
                location != null ? Double.valueOf(location.getAltitude()) : null,
                location != null ? Double.valueOf(location.getAccuracy()) : null);
    }

    /**
     * Constructor.
     *
     * @param saveInfoId     The id of save info generated.
     * @param timeStamp      The timestamp of the point.
     * @param timeOffset     The timestamp offset.
     * @param changeDistance The change in distance.
     * @param totalDistance  The total distance.
     * @param speed          The speed reading.
     * @param heartRate      The heart rate reading.
     * @param cadence        The cadence reading.
     * @param power          The power reading.
     * @param longitude      The location longitude.
     * @param latitude       The location latitude.
     * @param altitude       The location altitude.
     * @param accuracy       The location accuracy.
     */
    public Mmdk31_TimeSeries(final long saveInfoId, final long timeStamp, final long timeOffset,
                             final Double changeDistance, final Double totalDistance,
                             final Double speed, final Integer heartRate,
                             final Integer cadence, final Double power,
                             final Double longitude, final Double latitude,
                             final Double altitude, final Double accuracy) {
        // The save id, timestamp and offset arrive as primitives and are boxed, so these non-null
        // columns are always filled for points built here; every reading stays null when it was
        // absent.
        mSaveInfoId = saveInfoId;
        mTimestamp = timeStamp;
        mTimeOffset = timeOffset;
        mChangeMeters = changeDistance != null ? Double.valueOf(changeDistance) : null;
        mTotalMeters = totalDistance != null ? Double.valueOf(totalDistance) : null;
        mSpeed = speed != null ? Double.valueOf(speed) : null;
        mHeartRate = heartRate != null ? Integer.valueOf(heartRate) : null;
        mCadence = cadence != null ? Integer.valueOf(cadence) : null;
        mPower = power != null ? Double.valueOf(power) : null;
        mLongitude = longitude != null ? Double.valueOf(longitude) : null;
        mLatitude = latitude != null ? Double.valueOf(latitude) : null;
        mAltitude = altitude != null ? Double.valueOf(altitude) : null;
        mAccuracy = accuracy != null ? Double.valueOf(accuracy) : null;
    }

    /**
     * Constructor from an existing point.
     *
     * @param point The existing point to copy data.
     */
    public Mmdk31_TimeSeries(final Mmdk31_TimeSeries point) {
        // Only fields declared in this class are copied, nulls included; inherited entity fields
        // such as the row id and dates are not set here, so the copy is a separate object carrying
        // the same readings.
        mSaveInfoId = point.mSaveInfoId != null ? Long.valueOf(point.mSaveInfoId)
                : null;
        mTimestamp = point.mTimestamp != null ? Long.valueOf(point.mTimestamp) : null;
        mTimeOffset = point.mTimeOffset != null ? Long.valueOf(point.mTimeOffset) : null;
        mChangeMeters = point.mChangeMeters != null ? Double
                .valueOf(point.mChangeMeters): null;
        mTotalMeters = point.mTotalMeters != null ? Double.valueOf(point.mTotalMeters)
                : null;
        mSpeed = point.mSpeed != null ? Double.valueOf(point.mSpeed) : null;
        mHeartRate = point.mHeartRate != null ? Integer
                .valueOf(point.mHeartRate) : null;
        mCadence = point.mCadence != null ? Integer
                .valueOf(point.mCadence) : null;
        mPower = point.mPower != null ? Double.valueOf(point.mPower) : null;
        mLongitude = point.mLongitude != null ? Double
                .valueOf(point.mLongitude) : null;
        mLatitude = point.mLatitude != null ? Double
                .valueOf(point.mLatitude) : null;
        mAltitude = point.mAltitude != null ? Double
                .valueOf(point.mAltitude) : null;
        mAccuracy = point.mAccuracy != null ? Double
                .valueOf(point.mAccuracy) : null;
    }

    /**
     * Merge a collection of time series points to create a condensed point.
     *
     * @param points the list of points to condense
     */
    public Mmdk31_TimeSeries(final List<Mmdk31_TimeSeries> points) {
        // Timestamp and offset start at zero, so only a point with a positive timestamp replaces
        // them; when Utility.isEmpty reports the list empty they stay zero, every reading ends
        // null and the save id is not set.
        Long timestamp = Long.valueOf(0L);
        Long offset = Long.valueOf(0L);
        Double sumChange = null;
        Double totalsum = null;
        // Speed uses a primitive sum with the counter validCount, the other readings use boxed
        // sums with n-prefixed counters, but all follow the same sum-and-count pattern.
        double sumSpeed = 0D;
        int validCount = 0;
        Integer sumHeartRate = 0;
        int nHeartRate = 0;
        Integer sumCadence = 0;
        int nCadence = 0;
        Double sumPower = 0D;
        int nPower = 0;
        Double sumLongitude = 0D;
        int nLongitude = 0;
        Double sumLatitude = 0D;
        int nLatitude = 0;
        Double sumAltitude = 0D;
        int nAltitude = 0;
        Double sumAccuracy = 0D;
        int nAccuracy = 0;
        Date createDate = null;

        if (!Utility.isEmpty(points)) {
            for (final Mmdk31_TimeSeries point : points) {
                if (createDate == null) {
                    createDate = point.getCreateDate();
                }
                // The latest timestamp wins and brings its own offset, so the pair always comes
                // from one point; on a tie the earlier point is kept. Example: timestamps 1000,
                // 3000, 2000 give 3000 with the second point's offset, while timestamps all zero
                // or below leave 0 and offset 0.
                if (point.mTimestamp > timestamp) {
                    timestamp = point.mTimestamp;
                    offset = point.mTimeOffset;
                }
                // Change distances are summed, and the sum stays null unless at least one point
                // has one: changes 2.0, null, 3.5 give 5.5.
                if (point.mChangeMeters != null) {
                    sumChange = sumChange == null ? Double.valueOf(point.mChangeMeters) : sumChange
                            + point.mChangeMeters;
                }
                // The running total is not summed but replaced by the largest value seen, since
                // each point already holds the distance since start: totals 100.0, 120.0, 110.0
                // give 120.0.
                if (point.mTotalMeters != null
                        && (totalsum == null || point.mTotalMeters > totalsum)) {
                    totalsum = Double.valueOf(point.mTotalMeters);
                }
                // Speed keeps its own count, so points without speed do not pull the average down:
                // speeds 2.0, null, 4.0 give 3.0.
                if (point.mSpeed != null) {
                    sumSpeed += point.mSpeed;
                    validCount++;
                }
                // Heart rate and cadence sum as Integer and later use integer division, which
                // truncates: rates 150 and 151 average to 150.
                if (point.mHeartRate != null) {
                    sumHeartRate += point.mHeartRate;
                    nHeartRate++;
                }
                if (point.mCadence != null) {
                    sumCadence += point.mCadence;
                    nCadence++;
                }
                if (point.mPower != null) {
                    sumPower += point.mPower;
                    nPower++;
                }
                if (point.mLongitude != null) {
                    sumLongitude += point.mLongitude;
                    nLongitude++;
                }
                if (point.mLatitude != null) {
                    sumLatitude += point.mLatitude;
                    nLatitude++;
                }
                if (point.mAltitude != null) {
                    sumAltitude += point.mAltitude;
                    nAltitude++;
                }
                if (point.mAccuracy != null) {
                    sumAccuracy += point.mAccuracy;
                    nAccuracy++;
                }
            }
            // The merged point takes the save id of the first point; the ids of the other points
            // are not compared.
            mSaveInfoId = points.get(0).getLocalId();
        }
        mTimestamp = timestamp;
        mTimeOffset = offset;
        mChangeMeters = sumChange;
        mTotalMeters = totalsum;
        // Each average is null when no point carried that reading, which also keeps the division
        // from using a zero count.
        mSpeed = validCount > 0 ? Double.valueOf(sumSpeed / validCount) : null;
        mHeartRate = nHeartRate > 0 ? Integer
                .valueOf(sumHeartRate / nHeartRate) : null;
        mCadence = nCadence > 0 ? Integer
                .valueOf(sumCadence / nCadence) : null;
        mPower = nPower > 0 ? Double.valueOf(sumPower / nPower) : null;
        // Longitude and latitude are averaged separately, each over its own count, so a point with
        // only one coordinate still counts toward that one.
        mLongitude = nLongitude > 0 ? Double.valueOf(sumLongitude / nLongitude) : null;
        mLatitude = nLatitude > 0 ? Double.valueOf(sumLatitude / nLatitude) : null;
        mAltitude = nAltitude > 0 ? Double.valueOf(sumAltitude / nAltitude) : null;
        mAccuracy = nAccuracy > 0 ? Double.valueOf(sumAccuracy / nAccuracy) : null;
    }

    /**
     * Both coordinates must be present; altitude or accuracy alone do not count as a location.
     */
    public boolean hasLocation() {
        return mLongitude != null && mLatitude != null;
    }

    /**
     * Returns the save session id stored in the saveId column, not the row id of this point.
     */
    public Long getLocalId() {
        return mSaveInfoId != null ? Long.valueOf(mSaveInfoId)
                : null;
    }

    public Long getTimestamp() {
        return mTimestamp != null ? Long.valueOf(mTimestamp) : null;
    }

    public Long getTimeOffset() {
        return mTimeOffset != null ? Long.valueOf(mTimeOffset) : null;
    }

    public Double getChangeDistance() {
        return mChangeMeters != null ? Double.valueOf(mChangeMeters): null;
    }

    public Double getTotalDistance() {
        return mTotalMeters != null ? Double.valueOf(mTotalMeters) : null;
    }

    public Double getSpeed() {
        return mSpeed != null ? Double.valueOf(mSpeed) : null;
    }

    public Integer getHeartRate() {
        return mHeartRate != null ? Integer
                .valueOf(mHeartRate) : null;
    }

    public Integer getCadence() {
        return mCadence != null ? Integer
                .valueOf(mCadence) : null;
    }

    public Double getPower() {
        return mPower != null ? Double.valueOf(mPower) : null;
    }

    public Double getLongitude() {
        return mLongitude != null ? Double.valueOf(mLongitude) : null;
    }

    public Double getLatitude() {
        return mLatitude != null ? Double.valueOf(mLatitude) : null;
    }

    public Double getAltitude() {
        return mAltitude != null ? Double.valueOf(mAltitude) : null;
    }

    public Double getAccuracy() {
        return mAccuracy != null ? Double.valueOf(mAccuracy) : null;
    }

    /**
     * Retrieves the location information associated with this point.
     *
     * @param provider the provider name of the created location
     * @return the location built from this point
     */
    public Location getLocation(final String provider) {
        // A new Location is built on every call and named with the given provider, so changes to
        // it do not reach this point.
        final Location l = new Location(provider);

        // Coordinates are set only as a pair, matching hasLocation; otherwise the Location keeps
        // its initial values.
        if (mLongitude != null && mLatitude != null) {
            l.setLongitude(mLongitude);
            l.setLatitude(mLatitude);
        }

        if (mAltitude != null) {
            l.setAltitude(mAltitude);
        }

        if (mAccuracy != null) {
            // Location stores accuracy as a float, so the stored Double is narrowed here.
            l.setAccuracy(mAccuracy.floatValue());
        }

        // The stored timestamp becomes the Location time as is, without the offset.
        if (mTimestamp != null) {
            l.setTime(mTimestamp);
        }
        return l;
    }
}
