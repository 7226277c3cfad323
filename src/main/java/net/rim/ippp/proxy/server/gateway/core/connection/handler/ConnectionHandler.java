/*
 * Declares the lifecycle of a connection handler: setup receives the connection, its context and
 * the server context, then run2 does the work, and close ends it.
 */
package net.rim.ippp.proxy.server.gateway.core.connection.handler;

import java.io.IOException;

import net.rim.ippp.proxy.server.gateway.core.connection.ServerContext;
import net.rim.ippp.proxy.server.gateway.core.source.connection.ConnectionContext;
import net.rim.ippp.stream.Connection2;

public interface ConnectionHandler
{
   void setup(Connection2 connection, ConnectionContext context, ServerContext server) throws IOException;

   void run2() throws IOException;

   void close() throws IOException;
}
