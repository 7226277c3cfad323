/*
 * Handles a status state request: it reads a PIN from field 1 and a status from field 2, and
 * passes the status to StatusHandler. It then calls removePending for the PIN. When that returns
 * false, it sends a StateRequestPacket carrying the source, the owner PIN's bytes and a constant
 * 1. A null packet is logged with the PACKET_NULL text, and any exception is logged at level 4.
 */
package net.rim.ippp.protocol.packet;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;
import net.rim.ippp.srp.log.SrpLogger;
import net.rim.ippp.srp.status.StatusHandler;
import net.rim.ippp.srp.message.field.BytesField;
import net.rim.ippp.srp.message.field.IntegerField;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.srp.SrpPacketManager;

/**
 * StatusStateRequest - process this status message
 * 
 *
 *  
 */
public class StatusStateRequestPacket extends Packet {
  @Override
  public void process(SrpSession srpSession) {

    SrpPacket packet = getPacket();

    try {

      if (packet != null) {
        
        BytesField pinf =
          (BytesField) packet.getField(1);
        String pin = new String(pinf.getValue());
        
        IntegerField statusf =
            (IntegerField) packet.getField(2);
        // Narrowing to byte keeps only the low 8 bits, so for example 300 reaches notifyStatus as
        // 44.
        byte status = (byte) statusf.getValue().intValue();

      StatusHandler.notifyStatus( status );
        
        SrpPacketManager pktMgr = srpSession.getPacketManager();
        // A true result skips the outgoing request, and only a false result sends one.
        if(!pktMgr.removePending(pin)) {
          
          SrpPacket pktOut = new SrpPacket();
          pktOut.setMode(srpSession.getMode());
          pktOut.setType(StateRequestPacket.getInstance());
          // The field order is source first, then owner PIN, then 1, which is the reverse of where
          // each PIN came from.
          pktOut.addField(packet.getSource()); //source pin
          
          byte[] pinOut = packet.getOwnerPin().getBytes(); //from owner pin
          pktOut.addField(new BytesField(pinOut));
          pktOut.addField(new IntegerField(1));
          
          pktMgr.sendPacket(pktOut);
        }

      } else {
        SrpLogger.log( 4, SrpLogger.getString("PACKET_NULL"));
      }
    } catch(Throwable e) {
      SrpLogger.log( 4, e);
    }
  }

  @Override
  public String getName() {
    return "STATUS_STATE_REQUEST";
  }

  private static Packet instance;

  public static Packet getInstance() {
    if (instance == null) {
      instance = new StatusStateRequestPacket();
    }
    return instance;
  }

  @Override
  public byte getType() {
    return (byte) 0x23;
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
