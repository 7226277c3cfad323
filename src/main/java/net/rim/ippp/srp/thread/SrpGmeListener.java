/*
 * Background thread that reads packets from a GME channel and forwards each one to its SRP
 * session. A packet is routed by its client id, or by the first SRP.UID token when it has none,
 * then may be passed through the session's secure channel and translated by session mode.
 * Data-type packets only record their protocol id as pending; the rest go out through the
 * session's packet manager until SRP shuts down.
 */
package net.rim.ippp.srp.thread;

import java.io.InterruptedIOException;
import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.translation.ByteBuffer2;
import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.a.b.d.handlers.ResponseBuilderReader;
import net.rim.ippp.protocol.packet.DataPacket;
import net.rim.ippp.srp.SrpConstants;
import net.rim.ippp.srp.SrpPacketManager;
import net.rim.ippp.srp.SrpSession;
import net.rim.protocol.im.logging.LogTags;
import net.rim.ippp.proxy.server.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.proxy.server.protocol.srp.packet.field.EncryptedField;
import net.rim.ippp.proxy.server.protocol.srp.packet.field.IntegerField;
import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.protocol.srp.SRPprotocol;
import net.rim.protocol.srp.SecureChannel;

/**
 * This class does a listen on the GME.
 *
 *
 */
public class SrpGmeListener extends Thread {

  private SRPprotocol protocol;
  private ByteBuffer2 buffer;
  /**
   * Fallback session key for packets without a client id; it keeps its initial value if SRP.UID is
   * not configured.
   */
  private String uid="";

  public SrpGmeListener(ThreadGroup group, SRPprotocol protocol) {
    super(group, "SRPlistOnGMEThread");
    this.protocol = protocol;
    loadUid();
  }

  public SrpGmeListener(SRPprotocol protocol) {
    super(new LoggingThreadGroup("SRPlistenOnGMEThreadGroup"), "SRPlistenOnGMEThread");
    this.protocol = protocol;
    loadUid();
  }


  public void loadUid(){
    RimPublicProperties props = RimPublicProperties.getInstance();
    String uidList = props.getProperty("SRP.UID");
    if(uidList != null){
      StringTokenizer st = new StringTokenizer(uidList,",");
      // Only the first comma-separated token is used: a value of "a,b" gives "a".
      uid = st.nextToken();
    }
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    SrpLogger.log(100, getName(), LogTags.THREAD_STARTED);
    try {
      // If creating or casting the reader fails, the outer catch logs it and the thread ends
      // without entering the loop.
      ResponseBuilderReader reader = (ResponseBuilderReader)ChannelFactory.create(protocol, "GME", 1);
      SrpPacket packet = null;
      while(!SrpSession.isShutdown()) {
        try {
          packet = (SrpPacket)reader.read();
          if(packet != null){
            
            // getSession creates a session for an unknown key, and such a new session has no
            // packet manager, so its packets reach the connection-down branch below.
            SrpSession session = SrpSession.getSession((packet.getClientId())!=null?packet.getClientId():uid);
            SecureChannel channel=session.getChannel();
            // packets with header code 3 on a session with a channel are rebuilt through the channel
            if(channel!=null && packet.getHeader().getCode()==3) {
              SrpPacket p = new SrpPacket();
              p.setHeader(packet.getHeader()); // copy the header
              p.addField(packet.getField(1)); // copy the first field
              EncryptedField ef = packet.getField(2);
              // The data of field 2 is replaced by the channel's encryptData result before the
              // field is added to the copy.
              ef.setData(channel.encryptData(ef.getData()));
              p.addField(ef);
              packet = p; // replace packet with the processed copy
            }

            packet.setMode(session.getMode());
            // Translate the packet according to the mode
            if(session.getMode() == 2 &&
                packet.getHeader().getCode()==3){
              packet.setHeader(DataPacket.getInstance());
              packet.setMode((byte)2);
              if(packet.isIncomplete() == true){
                packet.addField(new IntegerField(0));
                packet.addField(new IntegerField(0x0f));
              }
            }
            
            SrpPacketManager pmgr=session.getPacketManager();
            if(pmgr!=null) {
              // Packets whose header code equals TYPE_DATA are not sent; only their protocol id is
              // added to the manager's pending list.
              if(packet.getHeader().getCode()==SrpConstants.TYPE_DATA)
                pmgr.addPending(packet.getProtocolId());
              else
                pmgr.sendPacket(packet);
            } else {
              SrpLogger.log(1,SrpLogger.getMessage("CONNECTION_DOWN_IGNORE_PACKET")+" "+packet.getProtocolId());
            }
          }
          packet = null;
        } catch (InterruptedIOException e) {
          // interrupted() clears the thread's interrupt flag so the loop keeps reading; other
          // errors are logged and the next packet is tried.
          interrupted();
        } catch (Throwable e) {
          SrpLogger.log(1, e);
        }
      }
    } catch(Throwable th) {
      SrpLogger.log(1, th);
    }
    SrpLogger.log(4, getName(), LogTags.THREAD_STOPPED);
  }
}
