/*
 * Reuses HttpSessionHandler unchanged under this package's Handler class name.
 */
package net.rim.protocol.iplayer.connection.handler.server.http;

import net.rim.ippp.push.protocol.http.HttpSessionHandler;

public class Handler extends HttpSessionHandler
{
}
