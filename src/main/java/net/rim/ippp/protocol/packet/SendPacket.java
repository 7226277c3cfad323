/*
 * Describes the SEND packet type, with code 3 and flags 1, requiring an ack but doing no work on
 * receipt.
 */
package net.rim.ippp.protocol.packet;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;

/**
 * This class represents the srp SEND packet
 *
 *
 */
public class SendPacket extends Packet {
  /**
   * Incoming SEND packets are ignored, and readPayload also reads nothing.
   */
  @Override
  public void process (SrpSession srpSession) {

  }

  @Override
  public String getName() {
    return "SEND";
  }

  private static Packet instance;

  public static Packet getInstance() {
    if (instance == null) {
      instance = new SendPacket();
    }
    return instance;
  }

  @Override
  public byte getType() {
    return 3;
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
