package net.rim.ippp.udp.log;

/**
 * the definition of constant event types and field names the define the
 * content of log messages.
 * 
 */
public class LogKeys extends net.rim.ippp.proxy.core.bridge.logging.LogKeys
{
  
  /**
   * Written as the layer field at the start of every line by Log.write.
   */
  static public String separator;
}
