package com.velvadex.mmdk.error;

/**
 * <p><b><i>MmdkExceptionDataMissing</i></b></p>
 *
 */
public class MmdkExceptionDataMissing extends Exception {


    //--------------------------------------------------------------
    // Class Data

    private static final long serialVersionUID = 1L;

    //--------------------------------------------------------------
    // Lifecycle

    /**
     * Default constructor.
     */
    public MmdkExceptionDataMissing() {
    }

    /**
     * Constructor with message param.
     * @param message Message.
     */
    public MmdkExceptionDataMissing(String message) {
        // Checked exception, so callers must catch or declare it; the message passes straight to
        // Exception.
        super(message);
    }

    /**
     * Constructor with message, throwable params.
     * @param message Message.
     * @param throwable Throwable.
     */
    public MmdkExceptionDataMissing(String message, Throwable throwable) {
        // Keeps the underlying throwable as the cause so its stack trace is reported with this
        // one.
        super(message, throwable);
    }

}
