package com.velvadex.mmdk.error;

/**
 * <p><b><i>MmdkNoUserException</i></b></p>
 *
 */
public class MmdkNoUserException extends Exception {


    //--------------------------------------------------------------
    // Class Data

    private static final long serialVersionUID = 1L;

    //--------------------------------------------------------------
    // Lifecycle

    /**
     * Default constructor.
     */
    public MmdkNoUserException() {
    }

    /**
     * Constructor with message param.
     * @param message Message.
     */
    public MmdkNoUserException(String message) {
        // Checked exception; MmdkExceptionNoUser is a separate class with the same shape, and
        // catching one does not catch the other.
        super(message);
    }

    /**
     * Constructor with message, throwable params.
     * @param message Message.
     * @param throwable Throwable.
     */
    public MmdkNoUserException(String message, Throwable throwable) {
        // Keeps the underlying throwable as the cause so its stack trace is reported with this
        // one.
        super(message, throwable);
    }

}
