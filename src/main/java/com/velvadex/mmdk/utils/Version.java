package com.velvadex.mmdk.utils;

/**
 * Public view of the Build constants; the fields are compile-time constants, so code using them
 * holds the values from its own build.
 */
public final class Version {

    /**
     * The program version string in the format major.minor.bugfix
     */
    public final static String VERSION_STRING = Build.VERSION_STRING;

    /**
     * The version Id
     */
    public final static long VERSION_ID = Build.VERSION_ID;

    /**
     * Build string
     */
    public final static String BUILD_STRING = Build.BUILD_STRING;

    /**
     * Builds a full version string from the version and build strings
     *
     * @return Full version string
     */
    public static String getVersionFull() {
        // For example "1.0.13 (b51db94+)".
        return VERSION_STRING + " (" + BUILD_STRING + ")";
    }

    /**
     * @return VERSION_STRING
     */
    public static String getVersion() {
        return VERSION_STRING;
    }

    /**
     * @return VERSION_ID
     */
    public static long getVersionId() {
        return VERSION_ID;
    }

    /**
     * @return BUILD_STRING
     */
    public static String getBuild() {
        return BUILD_STRING;
    }

    /**
     * Class may not be instantiated
     */
    private Version() {
    }
    
}
