/*
 * A connection request variant that opens a new, inactive device connection, writes its payload at
 * once, marks it to close on exit and queues it in the job pool. It inherits the wire body format
 * and the device:connectionId key from ConnectionRequestPacket. It has no default-handler
 * conversion and no non-blocking path. A key already present gets the same error code 127 reply as
 * in the parent.
 */
package net.rim.ippp.a.b.g.m.protocol.packets;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.connection.ErrorSender;
import net.rim.ippp.push2.AbstractConnection;
import net.rim.ippp.push2.DeviceConnection;
import net.rim.ippp.app.common.util.threads.JobPool;
import net.rim.shared.StatisticsLogger;

public class NotifyRequestPacket extends ConnectionRequestPacket {
  /**
   * The parent constructor has already run, setting tag 1 and refreshing the shared
   * default-handler flag, and this constructor then overrides the tag and name.
   */
  public NotifyRequestPacket() {
    setTag(5);
    setTagName("NOTIFY-REQUEST");
    setVersion((byte) 16);
  }

  public NotifyRequestPacket(DataInputStream dis) throws IOException {
    this();
    readFromStream(dis);
  }

  public void execute() {
    Hashtable connections = LowerLayerRegistry.getConnectionsOrCreate();
    StringBuffer sb = new StringBuffer();
    sb.append(getDeviceIdentificationString()).append(':').append(getConnectionId());
    String key = sb.toString();
    String msg = null;
    AbstractConnection connection = null;
    try {
      if (!connections.containsKey(key)) {
        connection = new DeviceConnection(key);
        ((DeviceConnection) connection).setSrpUid(getLowerLayerId());

        StatisticsLogger.increment("DeviceConnections");

        connection.open(getConnectionId(), getDeviceIdentificationString());
        connection.setPriority(getVersion());
        connection.setRemoteAddress(getProtocol());
        connection.setHandlerType(getChannel());
        // The payload is written before the connection is queued, so a write failure reaches the
        // error path before the job pool ever sees the connection.
        connection.setActive(false);
        connection.write3(getData());
        connection.touch();
        connection.setCloseOnExit(true);
        JobPool.addJob(connection);
      } else {
        // sb still holds the key at this point, so the resource text and bracketed key are
        // appended after it.
        sb.append(LogHelper.getResource("OPEN_EXISTING_CONNECTION") + "[").append(key).append(']');
        msg = sb.toString();
      }
      if (msg != null)
        throw new Throwable(msg);
    } catch (Throwable t) {
      LogHelper.logStackTraceOfThrowable(4, t);
      try {
        ErrorSender sender = new ErrorSender(getDeviceIdentificationString(), getConnectionId(), getLowerLayerId());
        if (connection != null) {
          // The sequence number is narrowed to a byte, so values from 128 to 255 become negative.
          byte seq = (byte) connection.peekSequenceNumber();
          sender.sendError(127, t, seq);
          connection.nextSequenceNumber();
          connection.close();
          connection = null;
        } else
          sender.sendError(127, t, 0);
      } catch (IOException ioe) {
        LogHelper.logStackTraceOfThrowable(4, ioe);
      }
    }
  }
}
