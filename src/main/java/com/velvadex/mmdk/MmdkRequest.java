/*
 * Lets callers cancel a request through its retriever; cancel does nothing when the request was
 * built with a null retriever.
 */
package com.velvadex.mmdk;

import com.velvadex.mmdk.request.Retriever;

public class MmdkRequest {

    Retriever<?, ?, ?> mRetriever;

    public MmdkRequest(Retriever<?, ?, ?> retriever) {
        mRetriever = retriever;
    }

    /**
     * Cancels the request through its retriever.
     */
    public void cancel() {
        if (mRetriever != null) {
            mRetriever.cancel();
        }
    }



}
