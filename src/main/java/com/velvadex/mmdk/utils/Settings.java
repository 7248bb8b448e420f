package com.velvadex.mmdk.utils;

/**
 * Settings holder that cannot be instantiated; its DEBUG_LOG_ENABLED is separate from the one in
 * Build.
 */
final class Settings {

    /**
     * Tag used for debug logging
     */
    final static String DEBUG_TAG = Build.DEBUG_TAG;

    /**
     * Flag enabling debug logging
     */
    final static boolean DEBUG_LOG_ENABLED = true;

    /**
     * Class may not be instantiated
     */
    private Settings() {
    }

}
