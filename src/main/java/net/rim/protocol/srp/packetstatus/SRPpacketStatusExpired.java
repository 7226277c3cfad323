/*
 * Status registered under tag 4, named "Expired"; it keeps the base reporting behavior and lazily
 * builds one shared instance whose tag stays 0 unless set.
 */
package net.rim.protocol.srp.packetstatus;

public class SRPpacketStatusExpired extends SRPpacketStatus {

   private static SRPpacketStatus simpleConstructedInstance;

   public String getName() {
      return "Expired";
   }

   public static SRPpacketStatus getSimpleConstructedInstance() {
      if (simpleConstructedInstance == null) {
         simpleConstructedInstance = new SRPpacketStatusExpired();
         return simpleConstructedInstance;
      }
      return simpleConstructedInstance;
   }
}
