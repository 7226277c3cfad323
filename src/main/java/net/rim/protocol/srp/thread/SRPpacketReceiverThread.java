/*
 * Reads SRP packets from one connection instance and runs each valid packet's command against that
 * instance's shared data. The loop runs until either the whole layer or this instance is stopping.
 * Each packet gets the instance's unique ID before its command runs, is optionally logged as a
 * "receiving" event, and invalid packets are only counted. An unexpected failure while the
 * instance is still running closes the main connection, which leaves other parts of the protocol
 * to react to the loss.
 */
package net.rim.protocol.srp.thread;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.command.SRPSTATEcommand;
import net.rim.protocol.srp.command.SRPSTATUScommand;
import net.rim.protocol.srp.logging.SRPLogConstants;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataIntegerElement;
import net.rim.protocol.srp.stream.SRPpacketInputStream;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class SRPpacketReceiverThread extends Thread {

   private SRPpacketInputStream SRPins;
   private SRPprotocolSharedData protocolSharedData;
   private PaneLogAttribute paneLogAttribute;

   /**
    * Indexed by status value minus 1, so status 2 logs "REFUSED"; the order matches the tags
    * registered in SRPpacketStatus.
    */
   private String[] statusNames = //
   {
         "DELIVERED", //
         "REFUSED", //
         "CANCELLED", //
         "EXPIRED", //
         "ILLEGAL", //
         "UNREGISTRED", //
         "UNUSED", //
         "FAILED", //
         "SUBMMITED", //
   };

   public SRPpacketReceiverThread(ThreadGroup group, SRPprotocolSharedData protocolSharedData) {
      super(group, "SRPPacketsReceiverThread");
      this.protocolSharedData = protocolSharedData;
      initialize();
   }

   public SRPpacketReceiverThread(SRPprotocolSharedData protocolSharedData) {
      super("SRPPacketsReceiverThread");
      this.protocolSharedData = protocolSharedData;
      initialize();
   }

   /**
    * The input stream is fetched once, so the thread keeps reading the stream that existed at
    * construction. The log attribute exists only if logging was on at construction; logPacket
    * depends on it.
    */
   private void initialize() {
      SRPins = protocolSharedData.getSRPpacketInputStream();
      if (SRPprotocolSharedData.isLoggingOn()) {
         paneLogAttribute = new PaneLogAttribute();
      }
   }

   /**
    * Builds one log record per received packet and reuses the same attribute object, which is why
    * it is reset at the end.
    */
   private void logPacket(SRPpacket packet) {
      paneLogAttribute.append(SRPLogConstants.Attribute_SRPID, protocolSharedData.getUniqueID());
      // Determine event type
      paneLogAttribute.append(SRPLogConstants.Attribute_EVENT, SRPLogConstants.Value_Receiving);

      // Determine Version (strip off sign)
      paneLogAttribute.append(SRPLogConstants.Attribute_VERSION, packet.getVersion() & 0xFF);

      // Determine command
      paneLogAttribute.append(SRPLogConstants.Attribute_COMMAND, packet.getCommand().getName());

      // Determine tag (if necessary)
      if (!(packet.getCommand() instanceof SRPSTATEcommand)) {
         // For every command but STATE, data element 1 holds the packet tag as an integer.
         paneLogAttribute.append(SRPLogConstants.Attribute_TAG, ((SRPpacketDataIntegerElement) packet.getDataElementAt(1)).asInteger().intValue());
      }
      paneLogAttribute.append(SRPLogConstants.Attribute_SIZE, packet.getDataLength());

      // Determine status (if necessary)
      if (packet.getCommand() instanceof SRPSTATUScommand) {
         SRPpacketDataIntegerElement status = (SRPpacketDataIntegerElement) packet.getDataElementAt(2);
         // A status outside 1 to 9 throws ArrayIndexOutOfBoundsException here, which run handles
         // like any other failure, closing the connection.
         String statusString = statusNames[status.asInteger().intValue() - 1];
         paneLogAttribute.append(SRPLogConstants.Attribute_STATUS, statusString);
      }

      SRPLogger.log(4, paneLogAttribute);
      paneLogAttribute.reset();
   }

   public void run() {
      SRPLogger.logThreadStatus(4, this.getName(), SRPLogConstants.Value_Started);
      SRPpacket packet = null;
      while (!SRPprotocolSharedData.isLayerStopping() && //
             !protocolSharedData.isInstanceStopping()) {
         try {
            packet = null;
            packet = SRPins.readSRPPacket();
            // The UID is set before the command runs so the command can tell which instance the
            // packet came from.
            packet.setUID(protocolSharedData.getUniqueID());

            if (packet.isValid()) {
               if (SRPprotocolSharedData.isLoggingOn()) logPacket(packet);

               // The command is executed while holding this thread's lock.
               synchronized (this) {
                  packet.getCommand().execute(protocolSharedData);
               }
            }
            else StatisticsLogger.increment("SRPInvalidPackets");
         }
         catch (InterruptedIOException ioe) {
            // A read timeout or interrupt lands here; interrupted() clears the flag and the loop
            // rechecks both stop conditions before reading again.
            interrupted();
         }
         catch (Throwable t) {
            // Failures during shutdown are ignored, since a closed stream is expected then;
            // otherwise the error is logged and counted and the connection closed, while the loop
            // keeps going.
            if (!protocolSharedData.isInstanceStopping()) {
               SRPLogger.logStackTraceOfThrowable(1, t);
               StatisticsLogger.increment("SRPInvalidPackets");
               try {
                  protocolSharedData.getSRPmainProtocolRunnable().getConnection().close();
               }
               catch (IOException ignore) {
               }
            }
         }
      }
      SRPLogger.logThreadStatus(5, getName(), SRPLogConstants.Value_Stopped);
   }
}
