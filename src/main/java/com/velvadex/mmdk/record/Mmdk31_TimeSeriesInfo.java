/*
 * Holds one metric's aggregate values as strings under a fixed metric type. The type is set once
 * in the constructor and cannot change. Min, max and average start null until set.
 */
package com.velvadex.mmdk.record;

/**
 * Min, max and average of one metric of a recorded time series, sent as the "aggregates" of
 * add_time_series. Values are kept as the text that goes on the wire.
 */
class Mmdk31_TimeSeriesInfo {

    enum TYPE { HEARTRATE, POWER, CADENCE, EMPTY }

    private final TYPE mType;
    private String mMin;
    private String mMax;
    private String mAvg;

    Mmdk31_TimeSeriesInfo(TYPE type) {
        mType = type;
    }

    TYPE getType() {
        return mType;
    }

    String getMin() {
        return mMin;
    }

    void setMin(String min) {
        mMin = min;
    }

    String getMax() {
        return mMax;
    }

    void setMax(String max) {
        mMax = max;
    }

    String getAvg() {
        return mAvg;
    }
}
