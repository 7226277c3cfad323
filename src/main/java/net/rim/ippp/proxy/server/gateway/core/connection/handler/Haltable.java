/*
 * Declares one halt operation that may throw SecurityException.
 */
package net.rim.ippp.proxy.server.gateway.core.connection.handler;

public interface Haltable
{
   void halt() throws SecurityException;
}
