/*
 * Describes the RETURN_ACK packet type, with code 23 and flags 1, which needs no handling on
 * receipt.
 */
package net.rim.ippp.protocol.packet;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;

public class ReturnAckPacket extends Packet {

  /**
   * Nothing is done for a received RETURN_ACK, and readPayload also reads nothing.
   */
  @Override
  public void process(SrpSession srpSession) {

  }

  @Override
  public String getName() {
    return "RETURN_ACK";
  }

  private static Packet instance;

  public static Packet getInstance() {
    if (instance == null) {
      instance = new ReturnAckPacket();
    }
    return instance;
  }

  @Override
  public byte getType() {
    return 23;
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
