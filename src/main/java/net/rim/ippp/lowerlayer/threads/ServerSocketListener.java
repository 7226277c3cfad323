/*
 * Accepts push connections on a TCP port and hands each accepted socket to a PushConnectionHandler
 * run on the JobPool. The kind of socket depends on settings read at construction. Persistent
 * connections give a ProxyServerSocket; otherwise bit 0x40 of ACL.Mask selects an SSL server
 * socket, and a plain ServerSocket is used when it is clear. When no socket is open, or accept
 * throws a SocketException, the loop waits two seconds and reopens. This continues until the
 * registry's flow-control flag is set.
 */
package net.rim.ippp.lowerlayer.threads;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.app.common.util.threads.JobPool;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.ippp.transport2.ProxyServerSocket;
import net.rim.ippp.ssl.SslException;
import net.rim.ippp.ssl.SslProvider;

public class ServerSocketListener extends Thread {

  private ThreadGroup listenerGroup, connectionsGroup;

  private ServerSocket serverSocket;

  private static int backlog = 100;

  private boolean persistentConnections = false;

  private boolean useAclTunnel = false;

  private static final String DEFAULT_PORT = "81";

  public ServerSocketListener(ThreadGroup group, String name) throws Exception {
    super(group, name);
    this.listenerGroup = group;
    this.connectionsGroup =
        new LoggingThreadGroup(this.listenerGroup,
            "serverConnectionsThreadgroup");
    RimPublicProperties props = RimPublicProperties.getInstance();
    this.persistentConnections =
        props.getBooleanProperty("WebServer.persistentConnections", false);
    String mask = props.getProperty("ACL.Mask", "0");
    // For example, a mask of "64" or "65" enables the tunnel, while "0" or "63" does not; a
    // non-numeric mask throws from the constructor.
    useAclTunnel = (Long.parseLong(mask) & 0x40) != 0;
  }

  /**
   * Closing the socket here makes a thread blocked in accept fail with a SocketException, and the
   * null field tells the loop to reopen instead of accepting.
   */
  public synchronized void interrupt() {
    super.interrupt();
    // closing serverSocket for forced-out thread.
    if (this.serverSocket != null) {
      try {
        this.serverSocket.close();
        this.serverSocket = null;
      } catch (Throwable t) {
        LogHelper.logStackTraceOfThrowable(1, t);
      }
    }
  }

  private void openServerSocket() {
    int pushListenPort;
    try {
      // The port defaults to 81. A non-numeric value throws a NumberFormatException that this
      // method does not catch: from the first call it ends run, and from later calls the loop logs
      // it and keeps going.
      pushListenPort = Integer.parseInt(
          LowerLayerRegistry.getProperties().getProperty(
          "IPPP.push.listen.tcp.port",
          ServerSocketListener.DEFAULT_PORT));
      // Any existing socket is closed before a new one is created, so at most one is held at a
      // time.
      if (serverSocket != null) {
        serverSocket.close();
      }
      if (persistentConnections) {
        serverSocket = new ProxyServerSocket();
        serverSocket.bind(new InetSocketAddress(pushListenPort), backlog);
      } else {
        // If SSL creation fails, the field keeps its previous value. A closed socket then fails
        // accept with a SocketException and a null one is retried; both cases wait two seconds
        // first.
        if (useAclTunnel) {
          try {
            serverSocket =
                SslProvider.getInstance()
                .createServerSocket(pushListenPort);
          } catch (SslException e) {
            LogHelper.logStackTraceOfThrowable(1, e);
          }
        } else {
          serverSocket = new ServerSocket(pushListenPort);
        }
      }
      if (this.serverSocket != null) {
        this.serverSocket.setReuseAddress(true);
      }
    } catch (InterruptedIOException e) {
      interrupt();
    } catch (IOException e) {
      LogHelper.logStackTraceOfThrowable(1, e);
      interrupt();
    }
  }

  public void run() {
    PushConnectionHandler handler;
    Socket socket = null;
    try {
      LogHelper.logThreadStatus(4, getName(),
          ResourceKeys.startedKey);
      openServerSocket();
      while (!LowerLayerRegistry.isFlowControlEnabled()) {
        try {
          // The socket is reset on each pass so one accepted earlier is never handed to a second
          // handler.
          socket = null;
          try {
            if (serverSocket == null) {
              sleep(2000);
              // keep on trying too.
              LogHelper.log(LogHelper.getResource("REOPEN_SERVERSPACKET"));
              openServerSocket();
            } else {
              socket = serverSocket.accept();
            }
          } catch (SocketException e) {
            sleep(2000);
            LogHelper.log(LogHelper.getResource("REOPEN_SERVERSPACKET"));
            openServerSocket();
          }

          if (socket != null) {
            handler = new PushConnectionHandler();
            handler.setSocket(socket);
            // Each connection gets its own handler, and the accept loop does not wait for that
            // handler to finish.
            JobPool.addJob(handler);
          }
        } catch (InterruptedException e) {
          LogHelper.logStackTraceOfThrowable(1, e);
        } catch (Throwable t) {
          LogHelper.logStackTraceOfThrowable(1, t);
        }
      }
    } catch (Throwable t) {
      LogHelper.logStackTraceOfThrowable(1, t);
    }
    LogHelper.logThreadStatus(4, getName(),
        ResourceKeys.stoppedKey);
  }

}
