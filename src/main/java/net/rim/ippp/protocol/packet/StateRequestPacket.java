/*
 * Describes the STATE_REQUEST packet type, with code 32 and flags 1, which
 * StatusStateRequestPacket sends outward.
 */
package net.rim.ippp.protocol.packet;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;

public class StateRequestPacket extends Packet {

  /**
   * A received STATE_REQUEST is ignored, and readPayload reads nothing.
   */
  @Override
  public void process(SrpSession srpSession) {

  }

  @Override
  public String getName() {
    return "STATE_REQUEST";
  }

  private static Packet instance;

  public static Packet getInstance() {
    if (instance == null) {
      instance = new StateRequestPacket();
    }
    return instance;
  }

  @Override
  public byte getType() {
    return 32;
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
