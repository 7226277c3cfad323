/*
 * Sends a ping packet carrying a stamp once per period and closes the main connection when
 * responses stop arriving. The period comes from the SRP.Ping.time property in milliseconds,
 * defaulting to 60000. Each cycle compares the last response time kept in the shared data with the
 * clock, and a separate counter covers the case where no response has ever arrived. After a
 * timeout the stored response time is reset to 0, so detection starts over for the next
 * connection. The loop ends when the layer or this instance is stopping.
 */
package net.rim.protocol.srp.thread;

import java.io.IOException;

import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.command.SRPPINGcommand;
import net.rim.protocol.srp.logging.SRPLogConstants;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataIntegerElement;
import net.rim.utility.StampGenerator;

public class SRPpingPacketsThread extends Thread {

   private SRPprotocolSharedData protocolSharedData;
   private long timeDelayToPingRelay;

   public SRPpingPacketsThread() {
      super("SRPpingPacketsThread");
   }

   public SRPpingPacketsThread(ThreadGroup group, SRPprotocolSharedData protocolSharedData) {
      super(group, "SRPpingPacketsThread");
      this.protocolSharedData = protocolSharedData;
   }

   public SRPpingPacketsThread(SRPprotocolSharedData protocolSharedData) {
      super("SRPpingPacketsThread");
      this.protocolSharedData = protocolSharedData;
   }

   public void run() {
      SRPLogger.logThreadStatus(4, this.getName(), SRPLogConstants.Value_Started);
      // A value that is not a number throws NumberFormatException here, before the loop, and the
      // thread ends.
      timeDelayToPingRelay = Long.parseLong(protocolSharedData.getSRPproperties().getProperty("SRP.Ping.time", "60000"));

      // Counts pings sent since the last timeout; it is only consulted while no response has been
      // recorded.
      int disconnected = 0;
      while (!SRPprotocolSharedData.isLayerStopping() && !protocolSharedData.isInstanceStopping()) {
         try {
            long lastPingResponseTime = protocolSharedData.getLastPingResponseTime();
            long currentTime = System.currentTimeMillis();
            // Time out if no response came within two ping periods, or if no response has come at all after more than one ping
            if (((lastPingResponseTime != 0) && (currentTime > (lastPingResponseTime + (2 * timeDelayToPingRelay)))) || ((lastPingResponseTime == 0) && (disconnected > 1))) {
               SRPLogger.log(1, "SRP PingResponse timed out");
               // Clearing the response time makes the next check use the no-response rule, so a
               // new connection gets two pings before it can time out.
               protocolSharedData.setLastPingResponseTime(0L);
               protocolSharedData.getSRPmainProtocolRunnable().getConnection().close();
               disconnected = 0;
            }
            else {
               try {
                  sendPingPacket();
               }
               catch (Throwable t) {
                  SRPLogger.logStackTraceOfThrowable(1, t);
               }
               // The counter rises even when sending failed, so send errors also lead to a
               // timeout.
               disconnected++;
            }
            // Wait one ping period
            Thread.sleep(timeDelayToPingRelay);
         }
         catch (InterruptedException intEx) {
            interrupted();
         }
         catch (Throwable t) {
            SRPLogger.logStackTraceOfThrowable(1, t);
         }
      }
      SRPLogger.logThreadStatus(5, this.getName(), SRPLogConstants.Value_Stopped);
   }

   /**
    * Builds a PING packet with the connection's negotiated version and one integer element holding
    * a fresh stamp; a missing packet manager fails here and is logged by the caller.
    */
   private void sendPingPacket() throws IOException {
      SRPpacket packet = new SRPpacket();
      packet.setVersion(protocolSharedData.getAuthenticatedVersion());
      packet.setCommand(SRPPINGcommand.getSimpleConstructedInstance());
      SRPpacketDataIntegerElement stamp = new SRPpacketDataIntegerElement();
      stamp.setData(StampGenerator.getStamp());
      packet.addPacketDataElement(stamp);
      protocolSharedData.getSRPprotocolPacketManagerRunnable().sendPacket(packet);
      packet = null;
      stamp = null;
   }
}
