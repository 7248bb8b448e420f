/*
 * Holds speed-to-METs points, turns their comma-separated text form into a list sorted by speed,
 * and estimates METs at any speed from the straight line through two points. parseSpeedList builds
 * the points that a caller then passes, two at a time, to linearInterpolateMets.
 */
package com.velvadex.mmdk.workout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One point of an activity type's speed-dependent METs curve. The server sends the curve as
 * "mph:mets" pairs separated by commas, e.g. "2.0:2.5,3.0:3.3,4.0:5.0".
 */
class WorkoutMetsSpeed implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Double mSpeedMilesPerHour;
    private final Double mMets;

    WorkoutMetsSpeed(Double speedMilesPerHour, Double mets) {
        mSpeedMilesPerHour = speedMilesPerHour;
        mMets = mets;
    }

    Double getSpeedMilesPerHour() {
        return mSpeedMilesPerHour;
    }

    Double getMets() {
        return mMets;
    }

    /**
     * Parses the curve, sorted by speed; pairs that don't parse are left out. Never null.
     */
    static List<WorkoutMetsSpeed> parseSpeedList(String metsSpeed) {
        List<WorkoutMetsSpeed> list = new ArrayList<WorkoutMetsSpeed>();
        if (metsSpeed == null) {
            return list;
        }
        // Each pair must split into exactly two parts on the colon; an empty string gives one
        // empty pair, which is skipped, so the result is an empty list.
        for (String pair : metsSpeed.split(",")) {
            String[] parts = pair.split(":");
            if (parts.length != 2) {
                continue;
            }
            try {
                list.add(new WorkoutMetsSpeed(Double.valueOf(parts[0].trim()), Double.valueOf(parts[1].trim())));
            } catch (NumberFormatException e) {
                // left out
            }
        }
        // Sorting by speed lets a caller take neighbouring points; points of equal speed keep
        // their input order, since Collections.sort is stable.
        Collections.sort(list, new Comparator<WorkoutMetsSpeed>() {
            @Override
            public int compare(WorkoutMetsSpeed a, WorkoutMetsSpeed b) {
                return a.mSpeedMilesPerHour.compareTo(b.mSpeedMilesPerHour);
            }
        });
        return list;
    }

    /**
     * The METs at mph on the line through lower and higher (beyond them too).
     */
    static Double linearInterpolateMets(WorkoutMetsSpeed lower, WorkoutMetsSpeed higher, Double mph) {
        double dx = higher.mSpeedMilesPerHour - lower.mSpeedMilesPerHour;
        // Equal speeds would divide by zero, so the higher point's METs are returned instead.
        if (dx == 0) {
            return higher.mMets;
        }
        // Example: points 2.0:2.5 and 4.0:5.0 at 3.0 mph give 2.5 + 1.0 × 2.5 / 2.0 = 3.75.
        return lower.mMets + (mph - lower.mSpeedMilesPerHour) * (higher.mMets - lower.mMets) / dx;
    }
}
