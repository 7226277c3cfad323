package net.rim.ippp.internal.core.connector.srph;

import java.util.Hashtable;
import java.util.Properties;

import net.rim.ippp.flowcontrol.FlowControl;
import net.rim.ippp.internal.core.connector.srph.thread.PacketFactory;
import net.rim.ippp.internal.core.connector.srph.thread.PacketWriter;
import net.rim.protocol.srph.SRPHprotocol;

/** Stores the variables that need to be accessed by other classes.
 */
public class SrphState {
  private static SRPHprotocol protocol;
  private static boolean shutdown;  // Set to true to indicate that the adaptor is shutting down.
  private static boolean logging; // Set to TRUE to enable logging
  private static Properties properties;
  private static PacketFactory factory;
  private static FlowControl statusHandler; // Used by statuslistener to handle status packets
  private static Hashtable routes;  // Used by PacketRouter to route packets back to a client.  
                  // Keys are upper-cased destination Strings, values are PacketWriter objects.
  static {
    // Routes are created once at class load, so the table is never null.
    routes = new Hashtable();
  }

  public static void setProtocol(SRPHprotocol protocol) {
    SrphState.protocol = protocol;
  }

  public static SRPHprotocol getProtocol() {
    return protocol;
  }
  
  public static boolean isLogging() {
    return logging;
  }
  
  public static boolean isShutdown() {
    return shutdown;
  }

  public static void setLogging(boolean logging) {
    SrphState.logging = logging;
  }

  public static void setShutdown(boolean shutdown) {
    SrphState.shutdown = shutdown;
  }

  public static Properties getProperties() {
    return properties;
  }

  public static void setProperties(Properties properties) {
    SrphState.properties = properties;
  }

  public static PacketFactory getFactory() {
    return factory;
  }

  public static synchronized void setFactory(PacketFactory factory) {
    SrphState.factory = factory;
  }

  public static FlowControl getStatusHandler() {
    return SrphState.statusHandler;
  }

  public static void setStatusHandler(FlowControl statusHandler) {
    SrphState.statusHandler = statusHandler;
  }

  /**
   * Keys are upper-cased, so lookups ignore case. Registering the same key again replaces the
   * writer. Registering "*" sets the fallback used by findRoute.
   */
  public static void registerRoute(String binNumber, PacketWriter writer) {
    String upperBin = binNumber.toUpperCase();
    routes.put(upperBin, writer);
  }

  // Falls back to the "*" route when no writer is registered for the key
  public static PacketWriter findRoute(String binNumber) {
    // Upper-cased to match the stored keys. Returns null only when neither the key nor "*" is
    // registered.
    String upperBin = binNumber.toUpperCase();
    PacketWriter result = (PacketWriter)routes.get(upperBin);
    if (result == null) {
      result = (PacketWriter)routes.get("*");
    }
    return result;
  }

  /**
   * Unregistering "*" removes the fallback for all unknown keys.
   */
  public static void unregisterRoute(String binNumber) {
    String upperBin = binNumber.toUpperCase();
    routes.remove(upperBin);
  }
}
