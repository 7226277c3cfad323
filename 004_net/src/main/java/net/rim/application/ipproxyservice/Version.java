package net.rim.application.ipproxyservice;

/**
 * Defines version information
 */
public class Version {

  /**
   * The last component of VERSION_STRING matches BUILD_NUMBER, so update both together.
   */
  private static final String VERSION_STRING = "4.0.0.48";

  private static final String BUILD_NUMBER = "48";

  private static final String BUILD_DATE = "20040826";

  /**
   * Answers the date of the build (when the build was created)
   * 
   * @return the build date
   */
  public static String getBuildDate() {
    return BUILD_DATE;
  }

  /**
   * Answers the build number
   * 
   * @return the build number
   */
  public static String getBuildNumber() {
    return BUILD_NUMBER;
  }

  /**
   * Answers a string representing the version
   * 
   * @return the version string
   */
  public static String getVersionString() {
    return VERSION_STRING;
  }
}
