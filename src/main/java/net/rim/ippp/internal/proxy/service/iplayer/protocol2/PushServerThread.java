/*
 * Listens for push requests on a TCP port and hands each accepted socket to a new
 * PushConnectionHandler queued on the default job pool. The constructor reads two settings,
 * persistent connections and bit 0x40 of ACL.Mask. These choose in openServerSocket between a
 * PersistentServerSocket, an SSL server socket and a plain ServerSocket, and persistence takes
 * precedence. run loops until the IP layer reports stopping. Whenever the socket is null or accept
 * throws a SocketException, it waits two seconds and reopens. interrupt closes and clears the
 * socket, which ends a blocked accept; unless the layer is stopping, a later pass through the loop
 * opens a new one.
 */
package net.rim.ippp.internal.proxy.service.iplayer.protocol2;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.protocol.ip.logging.ResourceKeys;
import net.rim.ippp.proxy.server.protocol.ip.net.socket.PersistentServerSocket;
import net.rim.ippp.proxy.server.security.ssl.SslContextException;
import net.rim.ippp.proxy.server.security.ssl.SslContextManager;
import net.rim.ippp.threading.JobPoolManager;
import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.protocol.iplayer.IPLayerSharedData;

public class PushServerThread extends Thread
{
  private ThreadGroup connectionGroup;

  private ThreadGroup group;

  private ServerSocket serverSocket; // server socket

  /**
   * Queue length used only when binding the persistent socket; the other two branches pass no
   * backlog.
   */
  private static int backlog = 100;

  private boolean persistentConnections = false;

  private boolean aclMaskEnabled = false;

  private static final String defaultPort = "81";

  /**
   *  Construct a thead to listen for incoming push requests
   *  @param group Container of threads
   *  @param threadName Name of this thread
   */
  public PushServerThread( ThreadGroup group, String threadName )
    throws Exception
  {
    super( group, threadName );
    this.group = group;
    this.connectionGroup = new LoggingThreadGroup( this.group,
        "serverConnectionsThreadgroup" );

    RimPublicProperties props = RimPublicProperties
        .getInstance();
    this.persistentConnections = props.getBooleanProperty(
        "WebServer.persistentConnections", false );
    // Example: ACL.Mask "64" gives 64 & 0x40 = 0x40, so SSL is enabled; "63" gives 0, so it is
    // not. A non-numeric value throws NumberFormatException out of the constructor.
    this.aclMaskEnabled = ((Long.parseLong( props.getProperty(
        "ACL.Mask", "0" ) ) & 0x40L) != 0);

  }

  /**
   * Clearing the field after closing it sends run's loop into the sleep-and-reopen branch instead
   * of accepting on a dead socket. If close throws, the error is logged and the field keeps the
   * old socket.
   */
  public synchronized void interrupt()
  {

    super.interrupt();

    if( serverSocket != null )
    {
      try
      {
        serverSocket.close();
        serverSocket = null;
      }

      catch( Throwable t )
      {
        ProxyLogger.logStackTraceOfThrowable( 1,
            t );
      }
    }
  }

  private void openServerSocket()
  {
    try
    {
      // A non-numeric port setting raises NumberFormatException, which this method does not catch.
      int port = Integer.parseInt( IPLayerSharedData
          .getProperties().getProperty(
              "IPPP.push.listen.tcp.port",
              defaultPort ) );

      // Closing the old socket first frees the port before rebinding. After interrupt the field is
      // already null, so this step is skipped.
      if( serverSocket != null )
      {
        // Close existing socket.
        serverSocket.close();
      }

      // // keep connections, listen via ports
      if( persistentConnections )
      {
        serverSocket = new PersistentServerSocket();
        PersistentServerSocket persistentServerSocket =
            (PersistentServerSocket) serverSocket;
        InetSocketAddress address = new InetSocketAddress(
            port );
        persistentServerSocket.bind( address,
            backlog );

      }
      // // listen via ssl ports
      else if( aclMaskEnabled )
      {
        try
        {
          // If this fails, serverSocket keeps its earlier value. When that is the socket just
          // closed above, accept throws SocketException and run retries after two seconds.
          serverSocket = SslContextManager.getInstance()
              .createServerSocket( port );
        }
        catch( SslContextException sce )
        {
          ProxyLogger
              .logStackTraceOfThrowable(
                  1, sce );
        }
      }
      // // dont keep connections, listen via ports
      else
      {
        serverSocket = new ServerSocket( port );
      }

      if( serverSocket != null )
      {
        serverSocket.setReuseAddress( true );
      }
    }
    catch( InterruptedIOException iioe )
    {
      // interrupt also closes and clears serverSocket, so run takes the reopen path on its next
      // pass.
      this.interrupt();
    }
    catch( IOException e )
    {
      ProxyLogger.logStackTraceOfThrowable( 1,
          e );
      this.interrupt();
    }
  }

  public void run()
  {
    try
    {
      ProxyLogger.logThreadStatus( 4,
          this.getName(), ResourceKeys.threadStartedEvent );

      openServerSocket();

      while( !IPLayerSharedData.isLayerStopping() )
      {
        try
        {

          Socket connection = null;
          try
          {
            // A null socket, left by interrupt or by a failed first SSL open, causes a pause and a
            // reopen attempt rather than ending the loop.
            if( serverSocket != null )
            {
              connection = serverSocket.accept();
            }

            else
            {
              sleep( 2000 );

              ProxyLogger
                  .log( ProxyLogger
                      .getResource( "REOPEN_SERVERSPACKET" ) );
              openServerSocket();

            }
          }
          catch( SocketException se )
          {

            // accept on a closed socket lands here; this retry matches the null-socket branch
            // above.
            sleep( 2000 );

            ProxyLogger.log( ProxyLogger
                .getResource( "REOPEN_SERVERSPACKET" ) );
            openServerSocket();

          }

          // connection stays null after either reopen path, so only a real accept creates a
          // handler.
          if( connection != null )
          {
            PushConnectionHandler handler = new PushConnectionHandler();
            handler.setSocket( connection );

            // The handler runs on a pool thread, so reading the push message never blocks the
            // accept loop.
            JobPoolManager.getDefault().addJob( handler );
          }

        }
        catch( InterruptedException iex )
        {
          ProxyLogger.logStackTraceOfThrowable( 1,
              iex );
        }
        catch( Throwable t )
        {
          ProxyLogger.logStackTraceOfThrowable(
              1, t );
        }
      }
    }
    catch( Throwable t )
    {
      ProxyLogger.logStackTraceOfThrowable( 1,
          t );
    }
    ProxyLogger.logThreadStatus( 4,
        this.getName(), ResourceKeys.threadStoppedEvent );
  }
}
