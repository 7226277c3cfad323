/*
 * Keeps the largest value seen at one field of the incoming records, updated on each accumulate
 * call and reported by getValue as a Long.
 */
package net.rim.shared.service.monitor;

public class MaxValueStatistic implements Aggregator {
   /**
    * Starts at 0, so no records, or only negative values, report 0.
    */
   private long maxValue = 0L;
   private int valueIndex;

   public MaxValueStatistic(int valueIndex) {
      this.valueIndex = valueIndex;
   }

   @Override
   public boolean isDiscrete() {
      return false;
   }

   @Override
   public void accumulate(StatisticRecord statistics) {
      long instantValue = statistics.getValue(this.valueIndex).longValue();
      // For example, values 7, 3 and 9 leave 9.
      this.maxValue = instantValue > this.maxValue?instantValue:this.maxValue;
   }

   @Override
   public Number getValue() {
      return new Long(this.maxValue);
   }
}
