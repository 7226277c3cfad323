package net.rim.application.ipproxyservice;

/**
 * Build and version information for the WebServer Application.
 */
public class Version
{
  /**
   * getVersionString treats a VERSION equal to this token as unset.
   */
  private static final String IP_PROXY_VERSION_STRING = "IP_PROXY_VERSION_STRING";
  private static final String VERSION      = "5.0.3.87";
  private static final String BUILD_NUMBER = "87"; 
  private static final String BUILD_DATE   = "2011-11-10 08:58:42";

  /**
   * Return the build date.
   *
   * @return the date of the last build.
   */
  public static String getBuildDate()
  {
    return BUILD_DATE;
  }

  /**
   * Return the build number.
   *
   * @return the build number.
   */
  public static String getBuildNumber()
  {
    return BUILD_NUMBER;
  }

  /**
   * Return the WebServer full version.
   * If the version is still the unsubstituted placeholder, "0.0.0.0" is returned.
   * @return the version string in the form a.b.c.d.
   */
  public static String getVersionString()
  {
    String result;
    if (IP_PROXY_VERSION_STRING.equals(VERSION))
    {
      result = "0.0.0.0";
    }
    else
    {
      result = VERSION;
    }
    
    return result;
  }

  /**
   * Print the version, build number and build date.
   */
  public static void main( String[] s ) {
      System.out.println( "version = " + getVersionString() );
      System.out.println( "build number = " + getBuildNumber() );
      System.out.println( "build date = " + getBuildDate() );
  }
  
  
}
