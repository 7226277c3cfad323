/*
 * Takes packets that the GME service writes to this protocol and sends them out over the matching
 * SRP connection. Each packet selects its connection's shared data by its own UID, or by the first
 * UID in the SRP.UID property when it has none. Tag-3 packets are encrypted when that connection
 * has a secure channel, and on a version 2 connection they are rewritten as DATA packets. The
 * packet is then handed to that connection's packet manager, or dropped with a log entry when none
 * exists.
 */
package net.rim.protocol.srp.thread;

import java.io.InterruptedIOException;
import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.srp.SRPprotocol;
import net.rim.protocol.srp.SRPprotocolPacketManagerRunnable;
import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.SecureChannel;
import net.rim.protocol.srp.command.SRPDATAcommand;
import net.rim.protocol.srp.logging.SRPLogConstants;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataElement;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataIntegerElement;
import net.rim.service.PipeEnd;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.service.filterstreames.GmeToSrpFilterInputStream;
import net.rim.utility.threading.GeneralThreadGroup;

public class SRPpacketSenderThread extends Thread {

   private SRPprotocol protocol;
   private PipeEnd PipeToGMEService;
   /**
    * Stays empty when SRP.UID is not set, so packets without a UID then look up shared data by the
    * empty string.
    */
   private String defaultUID = "";

   public SRPpacketSenderThread(ThreadGroup group, SRPprotocol protocol) {
      super(group, "SRPlistOnGMEThread");
      this.protocol = protocol;
      setDefaultUID();
   }

   public SRPpacketSenderThread(SRPprotocol protocol) {
      super(new GeneralThreadGroup("SRPlistenOnGMEThreadGroup"), "SRPlistenOnGMEThread");
      this.protocol = protocol;
      setDefaultUID();
   }

   /**
    * Uses the first UID listed in SRP.UID as the UID for packets from the GME that carry none.
    */
   public void setDefaultUID() {
      String pushAdrs = RimPublicProperties.getInstance().getProperty("SRP.UID");
      // Only the first comma-separated entry is kept, so "a,b" gives "a".
      if (pushAdrs != null) defaultUID = new StringTokenizer(pushAdrs, ",").nextToken();
   }

   public void run() {
      SRPLogger.logThreadStatus(5, this.getName(), SRPLogConstants.Value_Started);
      SRPpacket packet = null;
      try {
         // The stream is created once; if this fails the outer catch logs it and the thread ends
         // without reading anything.
         GmeToSrpFilterInputStream inputStream = (GmeToSrpFilterInputStream) ServiceToServiceFilterInputStream.create(protocol, "GME", 1);
         // We will read packet sent by GME and send them out over the network.
         while (!SRPprotocolSharedData.isLayerStopping()) {
            try {
               packet = null;
               packet = (SRPpacket) inputStream.readPacket();

               if (packet != null) {
                  // Per-packet UID wins over the default, which lets one sender thread serve
                  // several connection instances.
                  SRPprotocolSharedData protocolSharedData = SRPprotocolSharedData.getTheInstance(packet.getUID() != null ? packet.getUID() : defaultUID);
                  SecureChannel secureChannel = protocolSharedData.getSecureChannel();
                  // The encrypted copy carries only data elements 1 and 2, with element 2's bytes
                  // replaced by their encrypted form; any further elements of the source packet
                  // are not copied.
                  if (secureChannel != null && packet.getCommand().getTag() == 3) {
                     SRPpacket encryptedPacket = new SRPpacket();
                     encryptedPacket.setCommand(packet.getCommand());
                     encryptedPacket.addPacketDataElement(packet.getDataElementAt(1));
                     SRPpacketDataElement body = packet.getDataElementAt(2);
                     body.setData(secureChannel.encrypt(body.getData()));
                     encryptedPacket.addPacketDataElement(body);
                     packet = encryptedPacket;
                  }
                  // Every outgoing packet is stamped with the version negotiated for its
                  // connection.
                  packet.setVersion(protocolSharedData.getAuthenticatedVersion());
                  // On version 2, a tag-3 command is swapped for DATA; when push-back is
                  // requested, two integer elements 0 and 3 are appended after the existing ones.
                  if (protocolSharedData.getAuthenticatedVersion() == 2 && packet.getCommand().getTag() == 3) {
                     packet.setCommand(SRPDATAcommand.getSimpleConstructedInstance());
                     packet.setVersion((byte) 2);
                     if (packet.getUsePushBack()) {
                        packet.addPacketDataElement(new SRPpacketDataIntegerElement(0));
                        packet.addPacketDataElement(new SRPpacketDataIntegerElement(3));
                     }
                  }
                  SRPprotocolPacketManagerRunnable packetManager = protocolSharedData.getSRPprotocolPacketManagerRunnable();
                  // Without a packet manager the connection is treated as down and the packet is
                  // dropped.
                  if (packetManager != null) packetManager.sendPacket(packet);
                  else SRPLogger.log(1, SRPLogger.getResource("CONNECTION_DOWN_IGNORE_PACKET") + " " + packet.getDeviceIdentificationString());
               }
               packet = null;
            }
            catch (InterruptedIOException e) {
               interrupted();
            }
            catch (Throwable t) {
               // A failure on one packet is logged and the loop moves on to the next.
               SRPLogger.logStackTraceOfThrowable(1, t);
            }
         }
      }
      catch (Throwable t) {
         SRPLogger.logStackTraceOfThrowable(1, t);
      }
      SRPLogger.logThreadStatus(4, this.getName(), SRPLogConstants.Value_Stopped);
   }
}
