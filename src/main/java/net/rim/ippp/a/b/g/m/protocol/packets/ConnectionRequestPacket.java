/*
 * Handles a request to open a device connection; the packet body carries a channel name, a
 * protocol element and a payload, in that order after the common header. On execute it builds a
 * key from the device identification and connection id. For a new key it creates, configures and
 * registers a DeviceConnection and writes the payload to it, and it queues the connection in the
 * job pool unless the non-blocking path accepts it directly. A key already in the shared
 * connection table, or any failure, is answered by sending an error with code 127. Every instance
 * shares the static default-handler flag, and each construction refreshes it from properties.
 */
package net.rim.ippp.a.b.g.m.protocol.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.proxy.server.lowerlayer.core.logging.ResourceKeys;
import net.rim.ippp.connection.ErrorSender;
import net.rim.ippp.push2.AbstractConnection;
import net.rim.ippp.push2.DeviceConnection;
import net.rim.ippp.transport2.ProtocolElement;
import net.rim.ippp.transport2.ProtocolRegistry;
import net.rim.ippp.app.common.util.threads.JobPool;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ConnectionRequestPacket extends IPLayerPacket implements ChannelHolder {
  private String channel;

  private ProtocolElement protocol;

  /**
   * Each constructor call overwrites this with the current property value, so a property change
   * takes effect from the next packet built.
   */
  private static boolean defaultHandlerEnabled = false;

  public ConnectionRequestPacket() {
    setTag(1);
    setTagName("CONNECTION-REQUEST");
    setVersion((byte) 16);

    defaultHandlerEnabled = RimPublicProperties.getInstance().getBooleanProperty("application.handler.defaulthandler.channel", false);

  }

  public ConnectionRequestPacket(DataInputStream dis) throws IOException {
    this();

    readFromStream(dis);
  }

  public void appendLogAttributes(PaneLogAttribute pla) {
    super.appendLogAttributes(pla);

    // A null protocol or data array throws a NullPointerException here, so this suits only a fully
    // read or filled packet.
    pla.add(ResourceKeys.connectionHandlerKey, getChannel());
    getProtocol().logTo(pla);
    pla.addInt(ResourceKeys.sizeKey, getData().length);
  }

  public void copy(IPLayerPacket p) {
    super.copy(p);
    // Channel and protocol are taken over only from another ConnectionRequestPacket or a subclass
    // such as NotifyRequestPacket, and the protocol element is shared by reference, not cloned.
    if (p instanceof ConnectionRequestPacket) {
      setChannel(((ConnectionRequestPacket) p).getChannel());
      setProtocol(((ConnectionRequestPacket) p).getProtocol());
    }
  }

  public void execute() {
    Hashtable connections = LowerLayerRegistry.getConnectionsOrCreate();
    DeviceConnection ourConn = null;
    StringBuffer sb = new StringBuffer();
    // The key has the form device:connectionId, so device "ABC" with id 7 gives "ABC:7";
    // DisconnectOrderPacket and NotifyRequestPacket build the same key, so they find this entry.
    sb.append(getDeviceIdentificationString()).append(':').append(getConnectionId());
    String key = sb.toString();
    String msg = null;

    try {
      // An existing entry is never replaced; that case takes the else branch and is reported as an
      // error.
      if (!connections.containsKey(key)) {

        ourConn = new DeviceConnection(key);
        ourConn.setSrpUid(getLowerLayerId());

        StatisticsLogger.increment("DeviceConnections");

        // The connection is opened and configured before any payload is written, and the remote
        // address set here may later be replaced by the default-handler conversion or by the
        // non-blocking fallback.
        ourConn.open(getConnectionId(), getDeviceIdentificationString());
        ourConn.setActive(true);
        ourConn.setPriority(getVersion());
        ourConn.setRemoteAddress(getProtocol());
        ourConn.setHandlerType(getChannel());

        // The protocol is converted with ProtocolRegistry.convertTo(..., 7) only when the static
        // flag is on and the channel is empty or "defaulthandler". A null result or any exception
        // keeps the original protocol, and the exception is only logged.
        if (defaultHandlerEnabled && (getChannel().equals("") || getChannel().equals("defaulthandler"))) {
          try {
            ProtocolElement cp = ProtocolRegistry.convertTo(getProtocol(), 7);
            if (cp != null) {
              ourConn.setRemoteAddress(cp);
              // The packet's own protocol is updated as well, so the non-blocking check below and
              // any later getProtocol call see the converted element.
              setProtocol(cp);
            }
          } catch (Throwable t) {
            LogHelper.log(5, "Error in channel protocol:" + t.getMessage());
          }
        }

        if (getProtocol().isNonBlocking() == true)
          handleExisting(ourConn, key);
        else
          handleNew(ourConn, key);

      } else {
        StringBuffer bufferedMessageBuffer = new StringBuffer();
        bufferedMessageBuffer.append(LogHelper.getResource("OPEN_EXISTING_CONNECTION") + " ").append(key);
        msg = bufferedMessageBuffer.toString();
      }

      // Throwing the prepared message sends control into the catch block, so a duplicate key gets
      // the same error reply as any other failure.
      if (msg != null)
        throw new Throwable(msg);

    } catch (Throwable t) {
      try {
        LogHelper.logStackTraceOfThrowable(4, t);
        // If a connection was created, its current sequence number goes into the error and is then
        // advanced before the connection is closed; otherwise sequence 0 is sent.
        ErrorSender sender = new ErrorSender(getDeviceIdentificationString(), getConnectionId(), getLowerLayerId());
        if (ourConn != null) {
          sender.sendError(127, t, ourConn.peekSequenceNumber());
          ourConn.nextSequenceNumber();
          ourConn.close();
          ourConn = null;
        } else
          sender.sendError(127, t, 0);
      } catch (IOException ioe) {
        // A failure while sending the error reply is only logged.
        LogHelper.logStackTraceOfThrowable(4, ioe);
      }
    }
  }

  /**
   * Non-blocking path: if process() accepts the connection, it is registered and the payload is
   * written, but it is not added to the job pool. Otherwise the protocol element is cloned and set
   * as the new remote address, and handleNew takes over.
   */
  private void handleExisting(AbstractConnection ourConnection, String key) throws IOException {
    if (ourConnection.process()) {
      LowerLayerRegistry.registerConnection(key, ourConnection);
      ourConnection.write3(getData());
      ourConnection.touch();
    } else {
      setProtocol(ProtocolRegistry.cloneElement(protocol));
      ourConnection.setRemoteAddress(getProtocol());
      handleNew(ourConnection, key);
    }
  }

  /**
   * Blocking path: the payload is written before the connection is registered and queued, so an
   * IOException from write3 leaves it unregistered and reaches the error path in execute.
   */
  private void handleNew(AbstractConnection ourConnection, String key) throws IOException {
    ourConnection.write3(getData());
    ourConnection.touch();
    LowerLayerRegistry.registerConnection(key, ourConnection);
    JobPool.addJob(ourConnection);

  }

  public String getChannel() {
    return channel;
  }

  public ProtocolElement getProtocol() {
    return protocol;
  }

  /**
   * Reads only the body; PacketRegistry.readPacket has already read the header fields, whereas
   * writeToStream writes the header and the body together.
   */
  public void readFromStream(DataInputStream dataInputStream) throws IOException {
    // An IOException from readUTF propagates unchanged; failures after it are logged and rethrown
    // as an IOException carrying the same message.
    setChannel(dataInputStream.readUTF());

    ProtocolElement protocol = null;
    try {
      protocol = (ProtocolElement) ProtocolRegistry.readElement(dataInputStream);
      setProtocol(protocol);

      // Everything that available() reports as left after the protocol element becomes the
      // payload, and zero available bytes give an empty payload.
      byte[] buffer = new byte[dataInputStream.available()];
      dataInputStream.readFully(buffer);
      setData(buffer);
    } catch (Exception e) {
      LogHelper.log(e.getMessage());
      throw new IOException(e.getMessage());
    }
  }

  public void setChannel(String c) {
    channel = c;
  }

  public void setProtocol(ProtocolElement p) {
    protocol = p;
  }

  /**
   * Writes the common header, then the channel, protocol and payload in the order readFromStream
   * reads them; a null channel, protocol or data array throws.
   */
  public void writeToStream(DataOutputStream dataOutputStream) throws IOException {
    super.writeToStream(dataOutputStream);
    dataOutputStream.writeUTF(getChannel());

    getProtocol().writeTo(dataOutputStream);
    dataOutputStream.write(getData());
  }
}
