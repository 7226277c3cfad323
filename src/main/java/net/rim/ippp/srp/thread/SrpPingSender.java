/*
 * Periodically sends a ping through the session's packet manager and closes the runner's
 * connection when no ping time is recorded in time. The interval comes from the session config,
 * and the loop runs until shutdown or session close.
 */
package net.rim.ippp.srp.thread;

import java.io.IOException;

import net.rim.ippp.proxy.server.util.IdGenerator;
import net.rim.ippp.protocol.packet.PingPacket;
import net.rim.ippp.srp.SrpSession;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.proxy.server.protocol.srp.packet.field.IntegerField;

/**
 * Thread to periodically send ping packets.
 */
public class SrpPingSender extends Thread {
  private SrpSession session;
  private long pingInterval;

  public SrpPingSender() {
    super("SRPpingPacketsThread");
  }
  
  public SrpPingSender(ThreadGroup group, SrpSession session) {
    super(group, "SRPpingPacketsThread");
    this.session = session;
  }

  public SrpPingSender(SrpSession session) {
    super("SRPpingPacketsThread");
    this.session = session;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    SrpLogger.log(4, getName(), LogTags.THREAD_STARTED);
    // read the delay from the configuration
   
    try {
      // SRP.Ping.time is in milliseconds with a default of 600000 (ten minutes); values below
      // 60000 are raised to 60000 and unparseable text falls back to 600000.
      pingInterval=Long.parseLong(session.getConfig().getProperty("SRP.Ping.time","600000"));
      if (pingInterval<60000) {
        pingInterval=60000; // at least wake up every minute
      }
    } catch (NumberFormatException nfx) {
      pingInterval=600000;
    } 
    int sentPackets=0;
    while(!SrpSession.isShutdown() && !session.isClosed()) {
      try {
        long lastPing = session.getLastPingTime();
        long nowElapsed = System.currentTimeMillis();
        // A timeout occurs when a recorded ping time is older than two intervals, e.g. 1,200,000
        // ms at the default, or when none is recorded after two pings: pings go out on the first
        // two wakes and the third wake closes.
        if ((lastPing != 0 && nowElapsed > lastPing+(2L*pingInterval))||
                (lastPing == 0&& sentPackets > 1)){
          SrpLogger.log(1, "SRP PingResponse timed out");
          // Resetting the time and the counter lets pinging start over after the close.
          session.setLastPingTime(0);
          session.getRunner().getConnection().close();
          sentPackets = 0;
        }else {
          sendPing();
          sentPackets++;
        }
      } catch (Throwable e) {
        SrpLogger.log(1, e);
      }
      // wait for the ping interval before waking up again
      try {
        Thread.sleep(pingInterval);
      } catch (InterruptedException e) {
        interrupted();
      }
    }
    SrpLogger.log(100, getName(), LogTags.THREAD_STOPPED);
  }

  private void sendPing() throws IOException {
    SrpPacket packet = new SrpPacket();
    packet.setMode(session.getMode());

    PingPacket header = PingPacket.getInstance();
    packet.setHeader(header);
    IntegerField id = new IntegerField();
    id.setValue(IdGenerator.nextId());
    packet.addField(id);
    // Relies on the packet manager being registered on the session, which its constructor does
    // before building this thread.
    session.getPacketManager().sendPacket(packet);
    packet=null;
    header=null;

  }

}
