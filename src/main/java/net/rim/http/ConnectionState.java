/*
 * Outcome that ProxyConnection.applyState uses to decide whether to acquire a fresh connection, a
 * reusable one, or keep the current one.
 */
package net.rim.http;

public enum ConnectionState
{
   NEW, SAME, NORMAL;

   public static ConnectionState byName(String name)
   {
      // Enum.valueOf matches names exactly and throws IllegalArgumentException for an unknown
      // name.
      return Enum.valueOf(ConnectionState.class, name);
   }
}
