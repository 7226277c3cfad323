/*
 * Handles a PAUSE packet: subtype 0 marks the session secured, and then every pause packet,
 * whatever its subtype, is passed to the GME layer. Exceptions from that layer are logged at level
 * 1.
 */
package net.rim.ippp.protocol.packet;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.translation.GmeLayer;

/**
 * This class represents the srp 'PAUSE' packet
 *
 *
 */
public class PausePacket extends Packet {

  @Override
  public void process( SrpSession srpSession )
  {
    SrpPacket packet = getPacket();
    
    // The secured flag is set before the GME call, so it stays set even when handle throws.
    if( packet.getSubtype() == 0)
    {
        srpSession.setSecured( true );          
    }
    try
  {
      GmeLayer.getLayer(SrpSession.getProtocol(),
                                            "GME",
                                            1).handle( getPacket() );
  }
    catch (Throwable t)
  {
      SrpLogger.log( 1, t );
  }
  }

  @Override
  public String getName() {
    return "PAUSE";
  }

  private static Packet instance;

  public static Packet getInstance() {
    if (instance == null) {
      instance = new PausePacket();
    }
    return instance;
  }

  @Override
  public byte getType() {
    return 9;
  }

  @Override
  public boolean isAckRequired() {
    return true;
  }

  @Override
  public int getFlags() {
    // Unlike the other packet types shown, PAUSE reports flags 0.
    return 0;
  }

  @Override
  public void readPayload(InputStream in) throws IOException {
  }
}
