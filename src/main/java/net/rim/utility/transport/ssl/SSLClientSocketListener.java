/*
 * Callbacks through which SSLClientSocket and PacketChannel report the connection, each decoded or
 * fully sent packet, errors and end of stream.
 */
package net.rim.utility.transport.ssl;

import java.nio.ByteBuffer;

public interface SSLClientSocketListener
{  
  void packetArrived(SSLClientSocket connection, Object pPacket);
  void packetSent(SSLClientSocket connection, ByteBuffer pPacket);
  void socketException(SSLClientSocket connection, Exception pException);
  void socketDisconnected(SSLClientSocket connection);
  void socketConnected(SSLClientSocket connection);
}
