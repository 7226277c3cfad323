package net.rim.application.ipproxyservice;

public class Version
{
  /**
   * These fields are public and not final, so they can be reassigned, and the getters return
   * whatever value was last set.
   */
  public static String versionString = "IP_PROXY_VERSION_STRING";
  public static String buildNumber   = "IP_PROXY_BUILD_NUMBER";
  public static String buildDate     = "IP_PROXY_BUILD_DATE";

  /**
   * Gets the BuildDate
   * 
   * @return The BuildDate
   */
  public static String getBuildDate()
  {
    return buildDate;
  }

  /**
   * Gets the BuildNumber
   * 
   * @return The BuildNumber
   */
  public static String getBuildNumber()
  {
    return buildNumber;
  }

  /**
   * Gets the VersionString
   * 
   * @return The VersionString
   */
  public static String getVersionString()
  {
    return versionString;
  }

}
