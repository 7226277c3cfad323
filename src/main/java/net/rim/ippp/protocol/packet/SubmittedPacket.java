/*
 * Handles a SUBMITTED packet by passing the integer message ID in field 1 to onSubmitted on a new
 * DefaultStatusHandler bound to the session. A null field 1 is skipped without logging. A null
 * packet is logged at level 100 with the PACKET_TAG_NULL text, and any exception is logged at
 * level 4.
 */
package net.rim.ippp.protocol.packet;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.log.SrpLogger;
import net.rim.ippp.srp.status.DefaultStatusHandler;
import net.rim.ippp.srp.status.StatusHandler;
import net.rim.ippp.srp.SrpSession;
import net.rim.ippp.srp.message.field.IntegerField;
import net.rim.protocol.srp.packet.SrpPacket;

public class SubmittedPacket extends Packet {
  @Override
  public void process(SrpSession srpSession) {

    try {
      SrpPacket packet = getPacket();

      if (packet != null) {
        IntegerField msgid =
            (IntegerField) packet.getField(1);
        if (msgid != null) {
          // A fresh handler is built for each packet, and its session is set before onSubmitted is
          // called.
          StatusHandler dfi = new DefaultStatusHandler();
          dfi.setSession(srpSession);
          dfi.onSubmitted(msgid.getValue().intValue());
        }
      } else {
        SrpLogger.log(100, SrpLogger.getString("PACKET_TAG_NULL"));
      }
    } catch(Throwable e) {
      SrpLogger.log( 4, e);
    }
  }

  @Override
  public String getName() {
    return "SUBMITTED";
  }

  public static Packet getInstance() {
    if (instance == null) {
      instance = new SubmittedPacket();
    }
    return instance;
  }

  @Override
  public byte getType() {
    return 21;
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

  /**
   * Although it is declared after getInstance, this field holds the single lazily created instance
   * returned there.
   */
  private static Packet instance;
}
