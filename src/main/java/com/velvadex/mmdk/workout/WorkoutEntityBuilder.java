/*
 * Builds one MmdkWorkout by forwarding each setter to a WorkoutEntity created in the constructor
 * and returning itself so calls can be chained. build hands back that same instance without
 * copying. A setter called after build still changes the returned workout, and every build call on
 * one builder returns the same object. Unit conversion and date copying happen inside the entity's
 * setters, not here.
 */
package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.data.Effort;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.Quality;
import com.velvadex.mmdk.route.MmdkRoute;

import java.util.Date;

/**
 * Builder for MmdkWorkout
 *  
 */

class WorkoutEntityBuilder implements MmdkWorkoutBuilder {

    /**
     * The single workout that every setter writes into and build returns; it is package-private,
     * so other code in this package can reach it directly.
     */
    MmdkWorkout mWorkout;

    public WorkoutEntityBuilder() {
        mWorkout = new WorkoutEntity();
    }

    @Override
    public MmdkWorkout build() {
        return mWorkout;
    }

    @Override
    public MmdkWorkoutBuilder setName(String name) {
        mWorkout.setName(name);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setActivityTypeId(Long id) {
        mWorkout.setActivityTypeId(id);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setManual(Boolean manual) {
        mWorkout.setManual(manual);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setEffort(Effort effort) {
        mWorkout.setEffort(effort);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setQuality(Quality quality) {
        mWorkout.setQuality(quality);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setRoute(Long routeId) {
        mWorkout.setRoute(routeId);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setRoute(MmdkRoute route) {
        // Passes only the route id, so the route name stays unset here, whereas the entity's own
        // setRoute(MmdkRoute) copies the name as well; a null route throws NullPointerException.
        mWorkout.setRoute(route.getRouteId());

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setStartTime(Date time) {
        // A null time reaches the entity's setStartTime, which throws NullPointerException.
        mWorkout.setStartTime(time);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setTimeTaken(Long seconds) {
        mWorkout.setTimeTaken(seconds);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setDistance(Double meters) {
        mWorkout.setDistance(meters);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setCaloriesBurned(Integer caloriesBurned) {
        mWorkout.setCaloriesBurned(caloriesBurned);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setAvgHr(Integer avgHr) {
        mWorkout.setAvgHr(avgHr);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setAvgPace(Double avgPace) {
        // The entity converts this through Convert before storing and converts it back in
        // getAvgPace.
        mWorkout.setAvgPace(avgPace);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setAvgSpeed(Double avgSpeed) {
        mWorkout.setAvgSpeed(avgSpeed);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setAvgPower(Double avgPower) {
        mWorkout.setAvgPower(avgPower);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setAvgCadence(Double avgCadence) {
        mWorkout.setAvgCadence(avgCadence);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setPrivacy(Privacy privacy) {
        mWorkout.setPrivacy(privacy);

        return this;
    }

    @Override
    public MmdkWorkoutBuilder setNumberOfRepetitions(Integer repetitions) {
        mWorkout.setNumberOfRepetitions(repetitions);

        return this;
    }
}
