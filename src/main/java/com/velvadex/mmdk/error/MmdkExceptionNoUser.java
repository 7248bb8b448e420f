package com.velvadex.mmdk.error;

/**
 * <p><b><i>MmdkExceptionNoUser</i></b></p>
 *
 */
public class MmdkExceptionNoUser extends Exception {


    //--------------------------------------------------------------
    // Class Data

    private static final long serialVersionUID = 1L;

    //--------------------------------------------------------------
    // Lifecycle

    /**
     * Default constructor.
     */
    public MmdkExceptionNoUser() {
    }

    /**
     * Constructor with message param.
     * @param message Message.
     */
    public MmdkExceptionNoUser(String message) {
        // Checked exception; MmdkNoUserException is a separate class with the same shape, and
        // catching one does not catch the other.
        super(message);
    }

    /**
     * Constructor with message, throwable params.
     * @param message Message.
     * @param throwable Throwable.
     */
    public MmdkExceptionNoUser(String message, Throwable throwable) {
        // Keeps the underlying throwable as the cause so its stack trace is reported with this
        // one.
        super(message, throwable);
    }

}
