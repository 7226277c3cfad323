package torbeto.mirrim.gateway;

import net.rim.service.logging.ServiceLogConstants;

/**
 * Holds a default log prefix for a service.
 */
public class ServiceLogSettings extends ServiceLogConstants
{    
  /** 
   * The default log prefix.
   */
  public static String defaultLogPrefix;
    
}
