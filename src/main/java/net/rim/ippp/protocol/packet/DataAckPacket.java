/*
 * Describes the DATA_ACK packet type, with code 24 and flags 1, which DataPacket sends back when a
 * data packet asks for an acknowledgement.
 */
package net.rim.ippp.protocol.packet;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;

/**
 * This class represents the srp DATA_ACK packet
 *
 *
 */
public class DataAckPacket extends Packet {

  /**
   * A received DATA_ACK needs no handling here, so process deliberately does nothing and
   * readPayload reads nothing.
   */
  @Override
  public void process( SrpSession srpSession )
  {

  }

  @Override
  public String getName() {
    return "DATA_ACK";
  }

  private static Packet instance;

  public static Packet getInstance() {
    if (instance == null) {
      instance = new DataAckPacket();
    }
    return instance;
  }

  @Override
  public byte getType() {
    return 24;
  }

  @Override
  public boolean isAckRequired() {
    return true;
  }

  @Override
  public int getFlags() {
    return 1;
  }

  @Override
  public void readPayload(InputStream in) throws IOException {
  }
}
