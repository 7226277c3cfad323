/*
 * Status registered under tag 3, named "Cancelled"; it keeps the base reporting behavior and
 * lazily builds one shared instance whose tag stays 0 unless set.
 */
package net.rim.protocol.srp.packetstatus;

public class SRPpacketStatusCancelled extends SRPpacketStatus {

   private static SRPpacketStatus simpleConstructedInstance;

   public String getName() {
      return "Cancelled";
   }

   public static SRPpacketStatus getSimpleConstructedInstance() {
      if (simpleConstructedInstance == null) {
         simpleConstructedInstance = new SRPpacketStatusCancelled();
         return simpleConstructedInstance;
      }
      return simpleConstructedInstance;
   }
}
