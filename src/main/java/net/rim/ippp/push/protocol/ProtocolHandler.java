/*
 * Contract for a handler that attach binds to a channel and a connection, run then drives and stop
 * halts; the shown implementations need attach before run.
 */
package net.rim.ippp.push.protocol;

import java.io.IOException;

import net.rim.ippp.connection.Connection2;
import net.rim.ippp.transport2.ProtocolElement;

public abstract interface ProtocolHandler
{
  public abstract void attach(Connection2 channel, ProtocolElement connection)
    throws IOException;
  
  public abstract void run()
    throws IOException;
  
  public abstract void stop()
    throws IOException;
}
