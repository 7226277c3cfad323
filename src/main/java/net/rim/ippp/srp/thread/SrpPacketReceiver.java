/*
 * Reads SRP packets from the session's PacketReader in a loop, stamps each with the session's
 * client id and hands valid ones to their header's handle method. Invalid packets and read
 * failures are counted under SRPInvalidPackets, and a failure on an open session also closes the
 * session runner's connection. The loop runs until SRP shuts down or the session is marked closed.
 */
package net.rim.ippp.srp.thread;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.ippp.protocol.packet.StatusReportHeader;
import net.rim.ippp.srp.SrpSession;
import net.rim.ippp.proxy.server.protocol.srp.logging.LogAttributeName;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.ippp.proxy.server.protocol.srp.io.PacketReader;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.proxy.server.protocol.srp.packet.field.BytesField;
import net.rim.ippp.proxy.server.protocol.srp.packet.field.IntegerField;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class implements the thread that will read packets from the socket and direct
 * them accordingly. The thread runs until SRP is shut down or the session is closed.
 * 
 */
public class SrpPacketReceiver extends Thread {

  private PacketReader input;
  private SrpSession session;
  private PaneLogAttribute log=null;
  /**
   * Indexed by status value minus one: status 1 logs DELIVERED, status 3 logs CANCELLED.
   */
  private String  deliveryStatusNames[]={
          "DELIVERED",
          "REFUSED",
          "CANCELLED",
          "EXPIRED",
          "ILLEGAL",
          "UNREGISTRED",
          "UNUSED",
          "FAILED",
          "SUBMMITED"
        };

  public SrpPacketReceiver(ThreadGroup group, SrpSession session) {
    super(group, "SRPPacketsReceiverThread");
    this.session = session;
    loadInput();
  }

  public SrpPacketReceiver(SrpSession session) {
    super("SRPPacketsReceiverThread");
    this.session = session;
    loadInput();
  }

  private void loadInput() {
    // The reader is captured once at construction, so the session's input must already be set; a
    // later setInput is not seen here.
    input = session.getInput();
  }

  private void logPacket(SrpPacket packet){
    if(log==null){
      log = new PaneLogAttribute();
    }
    log.put(LogAttributeName.CLIENT_ID, session.getClientId());
    log.put(LogAttributeName.DIRECTION, LogAttributeName.INCOMING);
    log.put(LogAttributeName.TYPE, packet.getType()&0xff);
    log.put(LogAttributeName.DESCRIPTION, packet.getHeader().getDescription());

    if(!packet.isSessionPacket()){
      BytesField bf = (BytesField)packet.getField(1);
      if(bf != null){
        // Field 1 of a non-session packet holds the protocol id as bytes, decoded with the
        // platform default charset.
        String val = new String(bf.getData());
        log.put(LogAttributeName.PROTOCOL_ID, val);
      }
    } else {
      log.put(LogAttributeName.SESSION_ID, ((IntegerField)packet.getField(1)).getValue().intValue());
    }
  
    log.put(LogAttributeName.SEQUENCE, packet.getSequence());
    if(packet.getHeader() instanceof StatusReportHeader){
      IntegerField status = (IntegerField)packet.getField(2);
      String val = deliveryStatusNames[status.getValue().intValue()-1];
      log.put(LogAttributeName.STATUS, val);
    }
    SrpLogger.log(4,log);
    log.reset();
  }
  
  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    SrpLogger.log(4, getName(), LogAttributeName.THREAD_STARTED);
    SrpPacket packet=null;
    while(!SrpSession.isShutdown() && !session.isClosed()) {
      try {
        packet = input.readPacket();
        packet.setClientId(session.getClientId());
        if(packet.isValid()){
          if (SrpSession.isPacketLogging()) {
            logPacket(packet);
          }
          synchronized (this) {
            // Dispatch goes through the header object, which receives the whole session to act on.
            packet.getHeader().handle(session);
          }
        } else {
          StatisticsLogger.increment("SRPInvalidPackets");
        }
      } catch (InterruptedIOException e) {
        // Clears the interrupt flag and goes round the loop again, which re-checks shutdown and
        // the closed flag.
        interrupted();
      } catch (Throwable e) {
        // Once the session is closed, errors are dropped silently and the loop ends at its next
        // check.
        if(!session.isClosed()){
          SrpLogger.log(1, e);
          StatisticsLogger.increment("SRPInvalidPackets");
          try {          
            // A failure to close is ignored; the loop continues until the closed flag or shutdown
            // is set.
            session.getRunner().getConnection().close();
          } catch (IOException ex) {
          }
        }
      }
    }
    SrpLogger.log(100, getName(), LogAttributeName.THREAD_STOPPED);
  }
}
