package net.rim.ippp.internal.proxy.service.iplayer;

import java.io.IOException;

/**
 * An IOException subtype, so existing catch (IOException) blocks also handle it. It carries only a
 * message.
 */
public class PacketIOException extends IOException {
  /**
   * Constructor
   * 
   * @param lPacket the detail message
   */
  public PacketIOException(String lPacket) {
    super(lPacket);
  }

}
