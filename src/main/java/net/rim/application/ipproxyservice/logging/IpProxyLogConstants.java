/*
 * Holds a static log name that any code may assign. It stays null until something does.
 */
package net.rim.application.ipproxyservice.logging;

public class IpProxyLogConstants
{
  public static String logName;
}
