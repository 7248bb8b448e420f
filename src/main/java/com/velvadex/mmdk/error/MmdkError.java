/*
 * Pairs an MmdkErrorType category with the Exception behind it. Both are set once in the
 * constructor and are only read back through the getters, and the constructor accepts null for
 * either.
 */
package com.velvadex.mmdk.error;

/**
 * <p><b><i>MmdkError</i></b></p>
 *
 */
public class MmdkError {


    //--------------------------------------------------------------
    // Class Data

    private MmdkErrorType mType;
    private Exception mException;


    //--------------------------------------------------------------
    // Lifecycle

    public MmdkError(MmdkErrorType type, Exception e) {
        mType = type;
        mException = e;
    }


    //--------------------------------------------------------------
    // Getters/Setters

    public MmdkErrorType getErrorType() {
        return mType;
    }

    public Exception getException() {
        return mException;
    }
}
