/*
 * Reuses StreamPipe unchanged under this package's Handler class name.
 */
package net.rim.protocol.iplayer.connection.handler.server.loadtest1;

import net.rim.ippp.push.protocol.stream.StreamPipe;

public class Handler extends StreamPipe
{
}
