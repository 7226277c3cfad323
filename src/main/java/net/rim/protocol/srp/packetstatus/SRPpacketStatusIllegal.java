/*
 * Status registered under tag 5, named "Illegal", that counts itself before reporting, and lazily
 * builds one shared instance whose tag stays 0 unless set.
 */
package net.rim.protocol.srp.packetstatus;

import net.rim.shared.StatisticsLogger;

public class SRPpacketStatusIllegal extends SRPpacketStatus {

   private static SRPpacketStatus simpleConstructedInstance;

   /**
    * The counter is bumped under the shared "SRPRefusedPackets" name before the base class writes
    * to the pipe, so it rises even when that write fails.
    */
   public void execute(int statusType) {
      StatisticsLogger.increment("SRPRefusedPackets");
      super.execute(statusType);
   }

   public String getName() {
      return "Illegal";
   }

   public static SRPpacketStatus getSimpleConstructedInstance() {
      if (simpleConstructedInstance == null) {
         simpleConstructedInstance = new SRPpacketStatusIllegal();
         return simpleConstructedInstance;
      }
      return simpleConstructedInstance;
   }
}
