/*
 * Static conversions built on exact constants for the international mile, inch and pound. Each
 * method checks for null before unboxing, so a null argument cannot throw.
 */
package com.velvadex.mmdk.utils;

/**
 * Unit conversions between the SDK (metric) and the 3.1 API (imperial). Every method passes null
 * through as null.
 */
public final class Convert {

    /**
     * Exact by definition; 5000 m is about 3.107 mi.
     */
    private static final double METERS_PER_MILE = 1609.344;
    private static final double METERS_PER_INCH = 0.0254;
    private static final double KG_PER_LB = 0.45359237;
    private static final double SECONDS_PER_HOUR = 3600.0;
    private static final double SECONDS_PER_MINUTE = 60.0;

    private Convert() {}

    public static Double meterToMile(Double meters) {
        return meters == null ? null : meters / METERS_PER_MILE;
    }

    public static Double mileToMeter(Double miles) {
        return miles == null ? null : miles * METERS_PER_MILE;
    }

    /**
     * 1 m is about 39.37 in.
     */
    public static Double meterToInch(Double meters) {
        return meters == null ? null : meters / METERS_PER_INCH;
    }

    public static Double inchToMeter(Double inches) {
        return inches == null ? null : inches * METERS_PER_INCH;
    }

    /**
     * 70 kg is about 154.3 lb.
     */
    public static Double kgToLbs(Double kg) {
        return kg == null ? null : kg / KG_PER_LB;
    }

    public static Double lbsToKg(Double lbs) {
        return lbs == null ? null : lbs * KG_PER_LB;
    }

    /**
     * Only the time unit changes: 2.5 m/s is 9000 m/h.
     */
    public static Double meterPerSecToMeterPerHour(Double mps) {
        return mps == null ? null : mps * SECONDS_PER_HOUR;
    }

    public static Double meterPerHourToMeterPerSecond(Double mph) {
        return mph == null ? null : mph / SECONDS_PER_HOUR;
    }

    /**
     * 3 m/s is 10800 m/h, about 6.71 mph.
     */
    public static Double meterPerSecToMilePerHour(Double mps) {
        return mps == null ? null : mps * SECONDS_PER_HOUR / METERS_PER_MILE;
    }

    /**
     * Only the length unit changes: 16093.44 m/h is 10 mph.
     */
    public static Double meterPerHourToMilePerHour(Double meterPerHour) {
        return meterPerHour == null ? null : meterPerHour / METERS_PER_MILE;
    }

    public static Double milePerHourToMeterPerHour(Double milePerHour) {
        return milePerHour == null ? null : milePerHour * METERS_PER_MILE;
    }

    /**
     * Divides by 60 to change only the time unit: 0.3 s/m is 0.005 min/m.
     */
    public static Double secPerMeterToMinPerMeter(Double secPerMeter) {
        return secPerMeter == null ? null : secPerMeter / SECONDS_PER_MINUTE;
    }

    public static Double minPerMeterToSecPerMeter(Double minPerMeter) {
        return minPerMeter == null ? null : minPerMeter * SECONDS_PER_MINUTE;
    }

    /**
     * Per-metre pace times metres per mile: 0.003 min/m is about 4.83 min/mi.
     */
    public static Double minPerMeterToMinPerMile(Double minPerMeter) {
        return minPerMeter == null ? null : minPerMeter * METERS_PER_MILE;
    }

    /**
     * The inverse: 8 min/mi is about 0.00497 min/m.
     */
    public static Double minPerMileToMinPerMeter(Double minPerMile) {
        return minPerMile == null ? null : minPerMile / METERS_PER_MILE;
    }
}
