package net.rim.ippp.lowerlayer.threads;

import java.io.DataInputStream;
import java.io.InterruptedIOException;
import java.net.Socket;

import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.ippp.proxy.core.gateway.lowerlayer.logging.AppLog;
import net.rim.ippp.proxy.core.gateway.lowerlayer.logging.ResourceKeys;
import net.rim.ippp.a.b.g.m.push.ConnectionIdGenerator;
import net.rim.ippp.a.b.g.m.push.PushConnectionManager;
import net.rim.ippp.a.b.g.m.push.wire.PushEnvelope;
import net.rim.ippp.push2.PushSession;
import net.rim.ippp.server.core.service.handler.protocol.push.exception.PushServiceUnavailableException;
import net.rim.shared.StatisticsLogger;

/**
 * Runs one accepted push socket. It reads the envelope, then builds, registers and runs a
 * PushSession. setSocket must be called before run.
 */
public class PushConnectionHandler implements Runnable {
  private Socket socket;
  public Socket getSocket() {
    return socket;
  }

  public void run() {
    try {
      // When no connection slot is free, the push is refused; the throw is caught and logged
      // below.
      if (!PushConnectionManager.reserveConnection()) {
        throw new PushServiceUnavailableException();
      }

      AppLog.logThreadStatus(4, 
        Thread.currentThread().getName(), ResourceKeys.startedKey);
      
      DataInputStream dis = new DataInputStream(socket.getInputStream());
      PushEnvelope envelope = new PushEnvelope(dis);

      PushSession conn;

      int localConnId = ConnectionIdGenerator.next();
      String pin = envelope.getAddress();
      // The decimal connection id is the key that PacketSender and ClientPacketListener use to
      // find this session.
      String key = String.valueOf(localConnId);
      envelope.getPayload().attachSocket(socket);
      
      conn = new PushSession(key);
      conn.configure(localConnId, pin);
      conn.setContentType(envelope.getContentType());
      conn.setPayload(envelope.getPayload());
      // Registered before run so that status callbacks during the session can find it.
      LowerLayerRegistry.registerConnection(key,conn);

      conn.run();
      // Counted only when the session returns without throwing.
      StatisticsLogger.increment("PushConnections");
      
    } catch (InterruptedIOException e) {
    } catch (Throwable t) {
      AppLog.logStackTraceOfThrowable(1, t); 
    }
    AppLog.logThreadStatus(4, 
      Thread.currentThread().getName(), ResourceKeys.stoppedKey);

  }

  public void setSocket(Socket socket) {
    this.socket = socket;
  }

}
