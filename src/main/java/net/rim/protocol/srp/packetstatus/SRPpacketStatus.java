/*
 * Maps a one-byte packet status tag to a status object and reports that status to the layer above.
 * A static table, filled once when the class loads, keys tags 1 to 9 to concrete subclasses.
 * create looks up the unsigned tag, instantiates the matching class reflectively and stamps the
 * tag on the new object. execute then writes the status type and the tag, in that order, as two
 * objects to the "DatagramStatus" pipe end, so setProtocolSharedData must be called before
 * execute.
 */
package net.rim.protocol.srp.packetstatus;

import java.io.IOException;
import java.util.Hashtable;

import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.exception.SRPException;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.service.PipeEnd;

public abstract class SRPpacketStatus {
   /**
    * Keys are Integer tag values 1 to 9 and values are Class objects, which create instantiates
    * with newInstance.
    */
   protected static Hashtable srpPacketStatusClasses;

   protected byte tag = 0;
   protected SRPprotocolSharedData protocolSharedData;

   static {
      loadClasses();
   }

   public SRPpacketStatus() {
   }

   public SRPpacketStatus(byte tag) {
      setTag(tag);
   }

   public static SRPpacketStatus create(byte tag) throws SRPException {
      try {
         // The mask turns the signed byte into 0 to 255, so the byte (byte)0x81 looks up 129
         // rather than -127.
         Class klass = (Class) srpPacketStatusClasses.get(new Integer(tag & 0xff));
         if (klass != null) {
            SRPpacketStatus status = (SRPpacketStatus) klass.newInstance();
            status.setTag(tag);
            return status;
         }
      }
      catch (Throwable t) {
         // Map any failure while instantiating the status class to an SRPException.
         throw new SRPException(t.toString());
      }
      // Reached when no class is registered for the tag, for example tag 0 or tag 10.
      throw new SRPException(SRPLogger.getResource("INVALID_TAG") + " " + (tag & 0xff));
   }

   /**
    * Only IOException from the pipe writes is caught and logged; a missing protocolSharedData or
    * pipe end fails the call with an unchecked exception that goes to the caller.
    */
   public void execute(int statusType) {
      try {
         PipeEnd statisticsPipeEnd = protocolSharedData.getServicePipeHigherLayer().getVirtualPipeEnd("DatagramStatus");
         statisticsPipeEnd.getServiceToServicePipedOutputStream().writeObject(new Integer(statusType));
         statisticsPipeEnd.getServiceToServicePipedOutputStream().writeObject(new Byte(getTag()));
      } catch (IOException ioe1) {
         SRPLogger.logStackTraceOfThrowable(4, ioe1);
      }
   }

   public abstract String getName();

   public byte getTag() {
      return tag;
   }

   /**
    * Each entry is built from a throwaway instance only to get its class, so every subclass needs
    * a public no-argument constructor for create to work.
    */
   public static void loadClasses() {
      srpPacketStatusClasses = new Hashtable();

      srpPacketStatusClasses.put(new Integer(1), new SRPpacketStatusDelivered().getClass());
      srpPacketStatusClasses.put(new Integer(2), new SRPpacketStatusRefused().getClass());
      srpPacketStatusClasses.put(new Integer(3), new SRPpacketStatusCancelled().getClass());
      srpPacketStatusClasses.put(new Integer(4), new SRPpacketStatusExpired().getClass());
      srpPacketStatusClasses.put(new Integer(5), new SRPpacketStatusIllegal().getClass());
      srpPacketStatusClasses.put(new Integer(6), new SRPpacketStatusUnregistred().getClass());
      srpPacketStatusClasses.put(new Integer(7), new SRPpacketStatusUnused().getClass());
      srpPacketStatusClasses.put(new Integer(8), new SRPpacketStatusFailed().getClass());
      srpPacketStatusClasses.put(new Integer(9), new SRPpacketStatusSubmmited().getClass());
   }

   public void setProtocolSharedData(SRPprotocolSharedData protocolSharedData) {
      this.protocolSharedData = protocolSharedData;
   }

   /**
    * Writes the same field as setTag.
    */
   public void setStatusTag(byte tag) {
      this.tag = tag;
   }

   public void setTag(byte tag) {
      this.tag = tag;
   }
}
