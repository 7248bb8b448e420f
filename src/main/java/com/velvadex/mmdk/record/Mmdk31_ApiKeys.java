package com.velvadex.mmdk.record;

import com.velvadex.mmdk.data.api31.Api;

/**
 * <p><b><i>Mmdk31_ApiKeys</i></b></p>
 *
 *
 */
final class Mmdk31_ApiKeys extends Api {

    /**
     * Path with leading and trailing slashes, to be joined to a host.
     */
    protected static final String URL31_WORKOUT = "/3.1/workouts/";

    protected static final String WORKOUT_ID = "workout_id";

    /**
     * JSON key read from the add_time_series response; see CreateTimeSeriesData.
     */
    protected static final String POINTS_IGNORED = "ignored";

    /**
     * None of the fields need to be instantiated.
     */
    private Mmdk31_ApiKeys() {}
}
