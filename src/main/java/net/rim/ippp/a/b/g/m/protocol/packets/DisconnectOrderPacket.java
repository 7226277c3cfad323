/*
 * Carries a disconnect order for a device connection. On execute it releases the connection's slot
 * in the shared queues and looks the connection up by its device:connectionId key, or else by the
 * bare connection id. A connection found this way is marked inactive, given the packet's payload
 * and closed. The receive queue for the key is discarded in every case. getErrorCode reads the
 * payload as an HTTP response to pick out an error code.
 */
package net.rim.ippp.a.b.g.m.protocol.packets;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.push2.AbstractConnection;
import net.rim.protocol.iplayer.packet.v10.IPLayerData;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;

public class DisconnectOrderPacket extends IPLayerData {
  public DisconnectOrderPacket() {
    setTag(4);
    setTagName("DISCONNECT-ORDER");
    setVersion((byte) 16);
  }

  public DisconnectOrderPacket(DataInputStream dis) throws IOException {
    this();
    readFromStream(dis);
  }

  public void appendLogAttributes(PaneLogAttribute pla) {
    super.appendLogAttributes(pla);
  }

  public void execute() {
    Hashtable connections = LowerLayerRegistry.getConnectionsOrCreate();
    StringBuffer sb = new StringBuffer();
    sb.append(getDeviceIdentificationString()).append(':').append(getConnectionId());
    String key = sb.toString();
    AbstractConnection connection = null;
    try {
      // The queue slot is released before the lookup, so it is released even when no connection
      // matches.
      LowerLayerRegistry.getQueues().releaseConnection(getDeviceIdentificationString(), getConnectionId());
      if (connections.containsKey(key))
        connection = (AbstractConnection) connections.get(key);
      else {
        // Fallback for connections registered under the connection id alone, as
        // PushConnectionManager registers push sessions; for example, id 42 is looked up as "42".
        String altKey = String.valueOf(getConnectionId());
        if (connections.containsKey(altKey))
          connection = (AbstractConnection) connections.get(altKey);
      }
      // If neither key matches, there is nothing to close and only the receive queue is discarded.
      if (connection != null) {
        try {
          connection.setActive(false);
          // The payload is written after the connection is marked inactive, and the connection is
          // closed right after.
          connection.write3(getData());
          connection.touch();
          connection.close();
        } catch (IOException t) {
          // An I/O failure here is logged and the connection is still closed.
          LogHelper.logStackTraceOfThrowable(4, t);
          connection.close();
        }
      }
    } catch (Throwable t) {
      LogHelper.logStackTraceOfThrowable(4, t);
      // On any other failure the connection is closed and its entry under the device:connectionId
      // key is removed from the table.
      if (connection != null) {
        try {
          connection.close();
          connections.remove(key);
          connection = null;
        } catch (Throwable e) {
          LogHelper.logStackTraceOfThrowable(4, e);
        }
      }
    } finally {
      // Runs after success, after failure and when no connection was found.
      LowerLayerRegistry.getReceiveQueues().discard(key);
    }
  }

  /**
   * Inspect the data to see if the data payload has an http code
   * @return the native error code in string format
   */
  public String getErrorCode() {
    // Null means no error code, and it is also the result when parsing fails or when there is no
    // status header and the status is 200.
    String errorCode = null;
    try {
      HttpResponse httpResponse = new HttpResponse(new ByteArrayInputStream(getData()));
      // The push status header takes precedence over the HTTP status. A header value of "400"
      // gives null, any other header value is returned as is, and with no header a status of 404
      // gives "234".
      HttpHeader statusHeader = httpResponse.getHeader("X-Wap-Push-Status");
      if (statusHeader != null) {
        if (!"400".equals(statusHeader.getValue()))
          errorCode = statusHeader.getValue();
      } else {
        int status = httpResponse.getStatusAsInt();
        if (200 != status)
          errorCode = "234";
      }
    } catch (Exception ex) {}
    return errorCode;
  }
}
