package com.velvadex.mmdk.utils;

/**
 * Build constants read by Version and the logging classes; they are meant to be changed together.
 */
class Build {

    /**
     * Tag used for debug logging
     */
    final static String DEBUG_TAG = "mmdk";

    /**
     * The program version string in the format "major.minor.bugfix"
     */
    final static String VERSION_STRING = "1.0.13";

    /**
     * The version Id
     */
    final static long VERSION_ID = 1013L;

    /**
     * Build string
     */
    final static String BUILD_STRING = "b51db94+";

    /**
     * Flag enabling debug logging
     */
    final static boolean DEBUG_LOG_ENABLED = false;

    /**
     * Class may not be instantiated
     */
    private Build() {
    }

}
