package net.rim.application.logging;

import net.rim.service.support.ResourceKeys;

public class ApplicationLogConstants extends ResourceKeys 
{

  /**
   * Translated once, when this class is first loaded.
   */
  public static final String APPLICATION_RESOURCE_KEY = ApplicationLogger.getResource( "APPLICATION" );

  /** Key for the Java runtime information (version and supported charsets). */
  public static final String JVM_INFO = ApplicationLogger.getResource( "JVMINFO" );

}
