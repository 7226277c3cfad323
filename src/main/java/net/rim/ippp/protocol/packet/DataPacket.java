/*
 * Handles an incoming DATA packet: it passes the packet to the GME translation layer, then sends a
 * status report back and, when requested, a DATA_ACK. Both replies use mode 2 and copy field 1 and
 * the packet's source, so the sender can match them to its data packet. Exceptions from any step
 * are caught and logged at level 1.
 */
package net.rim.ippp.protocol.packet;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.ippp.srp.message.field.IntegerField;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.translation.GmeLayer;

/**
 * This class represents the srp 'DATA' packet
 *
 *
 */
public class DataPacket extends Packet {
  @Override
  public void process(SrpSession srpSession) {
    
    SrpPacket packet = getPacket();

    try {
        // Translation runs before any reply is built. If handle throws, neither the status report
        // nor the ack is sent.
        GmeLayer.getLayer(SrpSession.getProtocol(),
                              "GME",
                              1).handle( getPacket() );

      SrpPacket pkt = new SrpPacket();
      pkt.setMode((byte) 2);
      pkt.setType(StatusReportHeader.getInstance());
      pkt.addField((IntegerField) packet.getField(1));
      // The status report's fields are, in order: the data packet's field 1, the constant 1, and
      // the source.
      pkt.addField(new IntegerField(1));
      pkt.addField(packet.getSource());
      
      srpSession.getPacketManager().sendPacket(pkt);

      //send a data ack back when the packet asks for one
      if(packet.getFieldCount() >= 3) {
        IntegerField needAck = (IntegerField) packet.getField(3);
        if(needAck.getValue().intValue() != 0) {
          SrpPacket srpOut = new SrpPacket();
          srpOut.setMode((byte) 2);
          srpOut.setType(DataAckPacket.getInstance());
          srpOut.addField((IntegerField) packet.getField(1));
          srpOut.addField(packet.getSource());   
          srpSession.getPacketManager().sendPacket(srpOut);
        }
      }
    } catch(Throwable e) {
      SrpLogger.log( 1,  e);
    }
  }

  @Override
  public String getName() {
    return "DATA";
  }

  private static Packet instance;

  public static Packet getInstance() {
    if (instance == null) {
      instance = new DataPacket();
    }
    return instance;
  }

  @Override
  public byte getType() {
    return 8;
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
