/*
 * Defines the PING packet type, code 0xfc, whose processing sends a PingReplyPacket through the
 * session's packet manager.
 */
package net.rim.ippp.protocol.packet;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;

/**
 * Answers a ping with a reply carrying the ping's first field and source.
 */
public class PingPacket extends Packet {
  @Override
  public void process(SrpSession srpSession) {
    SrpPacket packet = getPacket();

    try {

      SrpPacket pkt = new SrpPacket();
      pkt.setMode(srpSession.getMode());
      pkt.setType(PingReplyPacket.getInstance());
      // Field 1 is copied unchanged, so the reply echoes whatever value the ping carried. The mode
      // comes from the session rather than being fixed at 2 as in DataPacket.
      pkt.addField(packet.getField(1));        
      pkt.addField(packet.getSource());
      srpSession.getPacketManager().sendPacket(pkt);

    } catch(Throwable e) {
      // Send failures are logged at level 4 and not rethrown.
      SrpLogger.log( 4, e);
    }
    
  }

  @Override
  public String getName() {
    return "PING";
  }

  private static Packet instance;

  public static Packet getInstance() {
    if (instance == null) {
      instance = new PingPacket();
    }
    return instance;
  }

  @Override
  public byte getType() {
    // As a signed byte, 0xfc is -4.
    return (byte) 0xfc;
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
