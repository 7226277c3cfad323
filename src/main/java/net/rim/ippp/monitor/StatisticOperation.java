/*
 * Declares an accumulator that folds statistic records into one numeric value.
 */
package net.rim.ippp.monitor;

public interface StatisticOperation {
   boolean isEmpty();

   void accumulate(StatisticRecord record);

   Number getValue();
}
