package com.velvadex.mmdk;

import com.velvadex.mmdk.record.MmdkRecordManager;
import com.velvadex.mmdk.request.RetrieverFactory;
import com.velvadex.mmdk.request.RetrieverRetriable;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.user.MmdkUserInfoManager;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

/**
 * Represents an interface for a factory object.  A factory is used for advanced
 * components of the library.  It allows you to create manager objects with
 * certain intended settings.
 *
 */
public abstract class MmdkFactory implements MmdkManager {

    /**
     * Gets an instace of <code>MmdkRecordManager</code> to use for recording
     * future workouts.
     *
     * @return   The newly created manager.
     */
    public abstract MmdkRecordManager getRecordManager();


    /**
     * Gets the specified factory object type that can generate a certain type
     * of request.
     *
     * @param type   The type of factory to use, by name.
     *
     * @return   The newly created factory.
     */
    public abstract RetrieverFactory getRetrieverFactory(String type);

    /**
     * Gets the specified retriever type.  If it's a retriever that uses
     * a subfactory to generate parsing objects, such as a paged retriever,
     * that factory may be included.
     *
     * @param type       The type of retriever to use, by name.
     * @param subfactory The subfactory to use.
     *
     * @return   The newly created retriever.
     */
    /* package */ abstract RetrieverRetriable<?, ?, ?> getRetrieverRetriable(
            String type, String subfactory);

    /**
     * Gets an instance of <code>MmdkRouteManager</code> for managing routes and
     * courses.
     *
     * @return   The newly created manager.
     */
    public abstract MmdkRouteManager getRouteManager();

    /**
     * Gets an instance of <code>MmdkUserInfoManager</code> for managing user
     * information.
     *
     * @return   The newly created manager.
     */
    public abstract MmdkUserInfoManager getUserManager();

    /**
     * Gets an instance of {@link MmdkWorkoutManager} for managing workout
     * information.
     *
     * @return   The newly created manager.
     */
    public abstract MmdkWorkoutManager getWorkoutManager();
}
