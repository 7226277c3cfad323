/*
 * Status registered under tag 2, named "Refused", that counts itself before reporting, and lazily
 * builds one shared instance whose tag stays 0 unless set.
 */
package net.rim.protocol.srp.packetstatus;

import net.rim.shared.StatisticsLogger;

public class SRPpacketStatusRefused extends SRPpacketStatus {

   private static SRPpacketStatus simpleConstructedInstance;

   /**
    * The counter is bumped before the base class writes to the pipe, so it rises even when that
    * write fails.
    */
   public void execute(int statusType) {
      StatisticsLogger.increment("SRPRefusedPackets");
      super.execute(statusType);
   }

   public String getName() {
      return "Refused";
   }

   public static SRPpacketStatus getSimpleConstructedInstance() {
      if (simpleConstructedInstance == null) {
         simpleConstructedInstance = new SRPpacketStatusRefused();
         return simpleConstructedInstance;
      }
      return simpleConstructedInstance;
   }

}
