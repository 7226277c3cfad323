package net.rim.application.ipproxyservice;

/**
 * Provides information on the version and build 
 * of the IPProxyService implementation
 */
public class Version {
    /**
     * @see #getVersionString()
     */
    private static final String VERSION_STRING = "4.0.2.6";
    /**
     * @see #getBuildNumber()
     */
    private static final String BUILD_NUMBER = "6";
    /**
     * format: YYYYMMDD
     * @see #getBuildDate()
     */
    private static final String BUILD_DATE = "20050531";

    /**
     * Returns the build date of IPProxyService
     *
     * @return   The buildDate value
     */
    public static String getBuildDate() {
        return BUILD_DATE;
    }

    /**
     * Returns the build number of IPProxyService
     *
     * @return   The buildNumber value
     */
    public static String getBuildNumber() {
        return BUILD_NUMBER;
    }

    /**
     * Returns the version string of IPProxyService
     *
     * @return   The versionString value
     */
    public static String getVersionString() {
        // The values are compile-time constants, so a new release means editing the constants
        // above.
        return VERSION_STRING;
    }

}
