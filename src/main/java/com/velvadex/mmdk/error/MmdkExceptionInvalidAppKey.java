package com.velvadex.mmdk.error;

/**
 * <p><b><i>MmdkExceptionInvalidAppKey</i></b></p>
 *
 */
public class MmdkExceptionInvalidAppKey extends RuntimeException {


    //--------------------------------------------------------------
    // Class Data

    private static final long serialVersionUID = 1L;

    //--------------------------------------------------------------
    // Lifecycle

    /**
     * Default constructor.
     */
    public MmdkExceptionInvalidAppKey() {
    }

    /**
     * Constructor with message param.
     * @param message Message.
     */
    public MmdkExceptionInvalidAppKey(String message) {
        // Unlike the other Mmdk exceptions this extends RuntimeException, so it need not be
        // declared and can escape callers unchecked.
        super(message);
    }

    /**
     * Constructor with message, throwable params.
     * @param message Message.
     * @param throwable Throwable.
     */
    public MmdkExceptionInvalidAppKey(String message, Throwable throwable) {
        // Keeps the underlying throwable as the cause so its stack trace is reported with this
        // one.
        super(message, throwable);
    }

}
