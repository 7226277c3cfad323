/*
 * Adds the key TYPE to the inherited key names; ENTRY has no initializer here, so it reads null
 * until assigned.
 */
package net.rim.ippp.transport.logging;

public class LogKeys extends net.rim.ippp.proxy.core.bridge.logging.LogKeys {

   public final static String TYPE = "TYPE";
   public static String ENTRY;
}
