/*
 * Owns the outgoing side of one SRP session and starts its reader and ping threads. The
 * constructor fetches or creates the session by key, registers itself there and copies the reader
 * and writer already stored on it, so the session's input and output must be set first. The
 * receiver and pinger are built in a child thread group but only started by run, which then
 * returns. Other threads, such as the ping sender and the GME listener, send through sendPacket.
 */
package net.rim.ippp.srp;

import java.io.IOException;
import java.util.Vector;

import net.rim.ippp.proxy.server.protocol.srp.logging.LogAttributeName;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.ippp.proxy.server.protocol.srp.io.PacketReader;
import net.rim.ippp.proxy.server.protocol.srp.io.PacketWriter;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.proxy.server.protocol.srp.packet.field.IntegerField;
import net.rim.ippp.srp.thread.SrpPacketReceiver;
import net.rim.ippp.srp.thread.SrpPingSender;
import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Runnable that starts the receiver and ping threads of an SRP session and
 * sends its outgoing packets.
 * 
 */
public class SrpPacketManager implements Runnable {

  private PacketReader input;
  private PacketWriter output;
  private ThreadGroup group;
  private SrpPacketReceiver receiver;
  private SrpPingSender pinger;
  private ThreadGroup runGroup;
  private PaneLogAttribute log=null;
  private SrpSession session;
  private Vector<String>pending;
  
  /**
   * Creates the receiver and ping threads for the session.
   */
  public SrpPacketManager(ThreadGroup group, String sessionKey) {
    setRunGroup(group);
    session = SrpSession.getSession(sessionKey);
    session.setPacketManager(this);
    input = session.getInput();
    output = session.getOutput();
    this.group = new LoggingThreadGroup(getRunGroup(), "SRPpacketManagerThreadGroup");
    receiver = new SrpPacketReceiver(this.group, session);
    pinger = new SrpPingSender(this.group, session);
    this.pending=new Vector<String>();
  }
  
  public void addPending(String id){
    pending.addElement(id);
  }
  
  /**
   * A null id returns false without touching the list; otherwise only the first equal entry is
   * removed, so an id added twice needs two removals.
   */
  public boolean removePending(String id){
    if(id!=null){
      return pending.remove(id);
    } else {
      return false;      
    }
  }

  /**
   * @return the group running this thread.
   */
  public ThreadGroup getRunGroup() {
    return runGroup;
  }

  private void logPacket(SrpPacket packet) {
    if(log==null){
      log = new PaneLogAttribute();
    }
    log.put(LogAttributeName.CLIENT_ID, session.getClientId());
    log.put(LogAttributeName.DIRECTION, LogAttributeName.OUTGOING);
    // Masking with 0xff keeps the low eight bits, so a type of -92 is logged as 164.
    log.put(LogAttributeName.TYPE, packet.getType()&0xff);
    log.put(LogAttributeName.DESCRIPTION, packet.getHeader().getDescription());
    
    // Session packets carry their session id as an IntegerField in field 1; other packets log
    // their protocol id instead.
    if(!packet.isSessionPacket()){
      log.put(LogAttributeName.PROTOCOL_ID, packet.getProtocolId());
    } else {
      log.put(LogAttributeName.SESSION_ID, ((IntegerField)packet.getField(1)).getValue());
    }
    log.put(LogAttributeName.SEQUENCE, packet.getSequence());
    SrpLogger.log(4,log);
    // The attribute object is reused across calls, so it is cleared after each log.
    log.reset();
  }

  /*
   * @see java.lang.Runnable#run()
   */
  public void run() {
    receiver.start();
    pinger.start();
  }

  public void sendPacket(SrpPacket packet) throws IOException {
    // The write happens first: if it throws, the IOException propagates and the packet is never
    // logged.
    output.writePacket(packet);
    if (SrpSession.isPacketLogging()) {
      logPacket(packet);
    }

  }

  /**
   * @param runGroup is the group for this thread.
   */
  public void setRunGroup(ThreadGroup runGroup) {
    this.runGroup = runGroup;
  }
}
