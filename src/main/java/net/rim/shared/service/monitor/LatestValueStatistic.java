/*
 * Aggregator that keeps the value at valueIndex from the record whose start time in field 4 is the
 * latest seen so far. getValue reports that value as a Long, and reports 0 until a record has been
 * accepted.
 */
package net.rim.shared.service.monitor;

public class LatestValueStatistic implements Aggregator {
   private long instance = 0L;
   private long startTime = 0L;
   private int valueIndex;

   public LatestValueStatistic(int valueIndex) {
      this.valueIndex = valueIndex;
   }

   @Override
   public boolean isDiscrete() {
      return false;
   }

   @Override
   public void accumulate(StatisticRecord statistics) {
      // field 4 holds the record's start time; keep only the newest record's value
      long recordStartTime = statistics.getValue(4).longValue();
      // The test is strictly greater, so on a tie the earlier record stays. A start time of 0 or
      // less never replaces the initial 0.
      if(recordStartTime > this.startTime) {
         this.instance = statistics.getValue(this.valueIndex).longValue();
         this.startTime = recordStartTime;
      }

   }

   @Override
   public Number getValue() {
      return new Long(this.instance);
   }
}
