/*
 * Holds one logging switch shared by every DefaultChannel in the process. The flag starts off
 * false, isLogging reads it and setLogging changes it.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandlernio.channel;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;

public class DefaultChannel extends HandlerLog
{
   // Variables
   private static final String DEFAULT_CHANNEL_NAME = "DEFAULTCHANNEL";
   private static boolean logging = false;
   
   public static boolean isLogging()
   {
      return logging;
   }

   public static void setLogging(boolean value)
   {
      logging = value;
   }
}
