/*
 * Handles one accepted push socket as a job. It reserves a push connection slot, reads a push
 * envelope from the socket and builds a PushSession under a newly generated connection id. It then
 * registers the session with LowerLayerRegistry and runs it on the current thread. setSocket must
 * be called before run.
 */
package net.rim.ippp.lowerlayer.threads;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.ippp.a.b.g.m.push.ConnectionIdGenerator;
import net.rim.ippp.a.b.g.m.push.PushConnectionManager;
import net.rim.ippp.a.b.g.m.push.wire.PushEnvelope;
import net.rim.ippp.push2.PushSession;
import net.rim.web.server.service.push.exception.PushServiceUnavailableException;
import net.rim.shared.StatisticsLogger;

public class PushConnectionHandler implements Runnable {
  private Socket socket;
  public Socket getSocket() {
    return socket;
  }

  public void run() {
    try {
      // When no slot is free, the exception falls to the generic catch, which logs it and closes
      // the socket.
      if (!PushConnectionManager.reserveConnection()) {
        throw new PushServiceUnavailableException();
      }

      LogHelper.logThreadStatus(4, 
        Thread.currentThread().getName(), ResourceKeys.startedKey);
      
      DataInputStream dis = new DataInputStream(socket.getInputStream());
      PushEnvelope envelope = new PushEnvelope(dis);

      PushSession conn;

      int connId = ConnectionIdGenerator.next();
      String pin = envelope.getAddress();
      // The id's decimal string is the registry key, matching how the packet listeners look
      // sessions up with String.valueOf of a packet's connection id.
      String key = String.valueOf(connId);
      envelope.getPayload().attachSocket(socket);
      
      conn = new PushSession(key);
      conn.configure(connId, pin);
      conn.setContentType(envelope.getContentType());
      conn.setPayload(envelope.getPayload());
      // Registration comes before the session runs, so packets for this id can already find it,
      // and any thread waiting on the pending-key list is woken.
      LowerLayerRegistry.registerConnection(key,conn);

      conn.run();
      StatisticsLogger.increment("PushConnections");
      
    } catch (InterruptedIOException e) {
      // The socket is closed only on these failure paths; on success this method does not close
      // it.
      closeSocket();
    } catch (Throwable t) {
      LogHelper.logStackTraceOfThrowable(1, t); 
      closeSocket();
    }
    LogHelper.logThreadStatus(4, 
      Thread.currentThread().getName(), ResourceKeys.stoppedKey);

  }

  public void setSocket(Socket socket) {
    this.socket = socket;
  }

  private void closeSocket() {
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException ignored) {
      }
    }
  }

}
