/*
 * Statistics operation that ignores every interval it is given and always reports zero.
 */
package net.rim.shared.service.monitor;

public class StatisticOperationFactory$NOPOperation implements StatisticsOperation {
   private final Long zeroResult = new Long(0L);

   public boolean isAcceptNullIntervals() {
      return false;
   }

   /**
    * Does nothing, so included intervals never change the result.
    */
   public void includeInterval(StatisticsInterval interval) {
   }

   public Number getResult() {
      return this.zeroResult;
   }
}
