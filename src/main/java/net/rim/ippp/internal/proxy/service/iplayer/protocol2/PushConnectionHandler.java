/*
 * Handles one accepted push socket. It reserves a dispatcher slot, reads a PushMessage2 from the
 * socket, wraps it in a PushConnection keyed by a newly generated number, registers that
 * connection in the shared IP-layer table and runs it on the current thread. setSocket must be
 * called before run, because run reads from the stored socket. After an interrupted read or any
 * other failure the socket is closed.
 */
package net.rim.ippp.internal.proxy.service.iplayer.protocol2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

import net.rim.ippp.proxy.server.gateway.core.connection.PushConnection;
import net.rim.ippp.push.ConnectionIdGenerator;
import net.rim.ippp.push.PushDispatcher;
import net.rim.ippp.push.codec.PushMessage2;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.protocol.ip.logging.ResourceKeys;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushServiceUnavailableException;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.shared.StatisticsLogger;

public class PushConnectionHandler implements Runnable
{

  private Socket socket;

  public Socket getSocket()
  {
    return this.socket;
  }

  public void run()
  {

    try
    {
      // Refuse the request when no slot can be reserved.
      if( !PushDispatcher
          .reserveOne() )
      {
        // This throw is caught by the Throwable handler below, which logs it and closes the
        // socket, so a refused request is never read. The start event is skipped in that case, but
        // the stop event at the end is still logged.
        throw new PushServiceUnavailableException();
      }

      ProxyLogger.logThreadStatus( 4,
          Thread.currentThread().getName(),
          ResourceKeys.threadStartedEvent );

      // Wrap stream.

      DataInputStream input = new DataInputStream(
          this.socket.getInputStream() );

      // Read push message.

      PushMessage2 message = new PushMessage2(
          input );
      // The same number serves as the connection key in string form and as the target's tag passed
      // to setTarget.
      int id = ConnectionIdGenerator.next();

      String targetDeviceId = message.getTarget();

      String connectionID = String.valueOf( id );

      // The message body now holds the socket, and setConnection below passes that body to the
      // connection.
      message.getBody().setSocket( this.socket );

      // Save target and tag information.
      PushConnection pConn = new PushConnection( connectionID );

      pConn.setTarget( id, targetDeviceId );
      pConn.setContentType( message.getContentType() );
      pConn.setConnection( message.getBody() );

      // Register connection in connection
      // hashtable.
      IPLayerSharedData.addConnection(
          connectionID, pConn );

      // run connection
      pConn.run();

      // increment stats.
      StatisticsLogger
          .increment( "PushConnections" );

    }
    catch( InterruptedIOException ex )
    {
      // An interrupted read closes the socket without logging a stack trace, and any failure to
      // close it is ignored.
      try
      {
        this.socket.close();
      }
      catch( IOException e )
      {
        // ignore
      }
    }
    catch( Throwable t )
    {
      // Every other failure, including the unavailable-service exception, is logged at level 1
      // before the socket is closed.
      ProxyLogger
          .logStackTraceOfThrowable(
              1, t );
      try
      {
        this.socket.close();
      }
      catch( IOException e )
      {
        // ignore
      }
    }

    ProxyLogger.logThreadStatus( 4,
        Thread.currentThread().getName(),
        ResourceKeys.threadStoppedEvent );
  }

  public void setSocket( Socket newSocket )
  {
    this.socket = newSocket;
  }

}
