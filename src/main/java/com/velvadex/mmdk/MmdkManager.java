package com.velvadex.mmdk;

/**
 * This interface represents the base interface for a manager.  A manager is
 * any class that interacts with the internet or some other input device and
 * manages some array of objects, like routes, users, or records.
 *
 */
public interface MmdkManager {

    /**
     * Indicates that no performance flags are set.
     */
    static final int NO_FLAGS_SET = 0;
    /**
     * Indicates that sensor values and services will be mocked.
     */
    static final int FLAG_MOCK_SENSORS = 2;
    /**
     * Indicates that requests will be mocked.
     */
    static final int FLAG_MOCK_REQUESTS = 4;
    /**
     * Indicates that all work should happen on the same thread the call is
     * invoked from.
     */
    static final int FLAG_SYNCHRONOUS_REQUESTS = 1;
    /**
     *    Indicates that all mocks should be set.
     */
    static final int FLAG_MOCKS = FLAG_MOCK_SENSORS | FLAG_MOCK_REQUESTS;

}
