/*
 * Lists error categories, each with a fixed integer id grouped by range. General errors use 1 to
 * 4, communication errors 1001 to 1003 and user errors 2001 to 2003, so the thousands digit of an
 * id gives its group.
 */
package com.velvadex.mmdk.error;

/**
 * <p><b><i>MmdkErrorType</i></b></p>
 *
 *
 */
public enum MmdkErrorType {

    //--------------------------------------------------------------
    // General Error Types

    UNKNWON_ERROR(1),
    FACTORY_NOT_INITIALIZE(2),
    INVALID_DEVELOPER_KEY(3),
    EXCEPTION_THROWN(4),

    //--------------------------------------------------------------
    // Communication Error Types

    NETWORK_ERROR(1000+1),
    SERVER_ERROR(1000+2),
    REQUEST_ERROR(1000+3),

    //--------------------------------------------------------------
    // User Error Types

    USER_NOT_LOGGED_IN(2000+1),
    USER_NOT_AUTHORIZED(2000+2),
    USER_TOKEN_EXPIRED(2000+3),


    /**
     * This semicolon ends the constant list so that the field and constructor can follow it; new
     * constants go above it.
     */
    ;


    //--------------------------------------------------------------
    // Class Data

    private int id;

    //--------------------------------------------------------------
    // Lifecycle

    MmdkErrorType(int id) {
        this.id = id;
    }

    /**
     * Returns the id given in the constant's declaration, for example 1003 for REQUEST_ERROR.
     */
    public int getId() {
        return id;
    }
}
