package com.velvadex.mmdk;

import com.velvadex.mmdk.error.MmdkError;

/**
 * The callback used from this SDK, for when results are ready.
 *
 */
public interface MmdkCallback<T> {

    /**
     * The method that should be implemented by developers.
     *
     * @param result The result of the operation.
     * @param error  The error encountered during retrieval, if any.
     */
    void onCallback(T result, MmdkError error);
}
