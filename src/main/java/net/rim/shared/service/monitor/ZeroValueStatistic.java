/*
 * Aggregator that ignores every record and reports 0 from getValue, returning the same Long
 * instance on each call.
 */
package net.rim.shared.service.monitor;

public class ZeroValueStatistic implements Aggregator {
   private final Long zeroValue = new Long(0L);

   public ZeroValueStatistic() {
   }

   @Override
   public boolean isDiscrete() {
      return false;
   }

   @Override
   public void accumulate(StatisticRecord statistics) {
   }

   @Override
   public Number getValue() {
      return this.zeroValue;
   }
}
