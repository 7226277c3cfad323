/*
 * Serves one pushed socket connection on the calling thread. After a throttle check, it reads a
 * PushConnectionRequest from the socket and gives it a new connection id. It then binds the
 * request's protocol connection to the socket, registers a ServerConnection under that id in
 * IPLayerSharedData, and runs it. setSocket must be called before run. On any failure the socket
 * is closed, and only failures other than InterruptedIOException get a stack trace. The stopped
 * status is logged afterwards, even when a throttle rejection skipped the started log.
 */
package net.rim.protocol.iplayer.thread;

import java.io.DataInputStream;
import java.io.InterruptedIOException;
import java.net.Socket;

import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.ServerConnection;
import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.web.server.service.push.PushLimitException;

import torbeto.mirrim.gateway.ConnectionIds;
import torbeto.mirrim.gateway.PushConnectionRequest;
import torbeto.mirrim.gateway.PushThrottle;

public class PushConnectionWorker implements Runnable {

  private Socket socket;

  public Socket getSocket() {
    return socket;
  }

  public void run() {
    try {
      // Checked before anything is read, so a throttled push is rejected without reading the
      // socket and is logged through the Throwable handler.
      if (!PushThrottle.isPushAllowed()) {
        throw new PushLimitException();
      }

      IPLayerLogger.logThreadStatus(4, Thread.currentThread().getName(),
          IPLayerLogConstants.Value_Started);
      DataInputStream dais = new DataInputStream(socket.getInputStream());

      PushConnectionRequest opt = new PushConnectionRequest(dais);
      int connID = ConnectionIds.nextConnectionId();
      String bisID = opt.getBisId();

      // The same id serves as the int passed to initialize and, as a string, as the registry key.
      String connectionID = String.valueOf(connID);
      opt.getProtocolConnection().bindTo(socket);
      ServerConnection nSC = new ServerConnection(connectionID);

      nSC.initialize(connID, bisID);
      nSC.setConnectionHandlerName(opt.getConnectionHandlerName());

      nSC.setProtocolConnection(opt.getProtocolConnection());
      IPLayerSharedData.addConnection(connectionID, nSC);
      // run executes synchronously, so the PushConnections counter is incremented only after it
      // returns without throwing.
      nSC.run();
      StatisticsLogger.increment("PushConnections");

    } catch (InterruptedIOException e) {
      try {
        socket.close();
      } catch (Exception e1) {
        // Ignore
      }
    } catch (Throwable t) {
      IPLayerLogger.logStackTraceOfThrowable(1, t);
      try {
        socket.close();
      } catch (Exception e) {
        // Ignore
      }
    }

    IPLayerLogger.logThreadStatus(4, Thread.currentThread().getName(),
        IPLayerLogConstants.Value_Stopped);
  }

  public void setSocket(Socket socket) {
    this.socket = socket;
  }

}
