/*
 * Maps numeric statistic kinds to names and to accumulator objects that fold StatisticRecord slots
 * into one Number. createOperation picks an accumulator by kind number and parseOperation by kind
 * name, each reading the slot index given; both return one shared no-op for kinds without an
 * operation. Each accumulator keeps running totals across accumulate calls, so its value covers
 * every record passed since it was created.
 */
package net.rim.ippp.monitor;

public class StatisticOperations {
   public static final String KIND_TOTAL = "TOTAL";
   public static final String KIND_INSTANT = "INSTANT";
   public static final String KIND_MIN = "MIN";
   public static final String KIND_MAX = "MAX";
   public static final String KIND_COUNT = "COUNT";
   public static final String KIND_AVERAGE = "AVERAGE";
   public static final String KIND_NOOP = "NOOP";
   private static final StatisticOperation NOOP_OPERATION = new StatisticOperations.NOPOperation();

   private StatisticOperations() {
   }

   /**
    * Kinds 0, 1, 2, 3, 6 and 9 follow the StatisticRecord slot numbers for max, min, sum, count,
    * average count and instant; the rest, and any unknown kind, give NOOP.
    */
   public static String getKindName(int kind) {
      switch(kind) {
      case 0:
         return "MAX";
      case 1:
         return "MIN";
      case 2:
         return "TOTAL";
      case 3:
         return "COUNT";
      case 4:
      case 5:
      case 7:
      case 8:
      default:
         return "NOOP";
      case 6:
         return "AVERAGE";
      case 9:
         return "INSTANT";
      }
   }

   /**
    * Slot 2 is summed under the name TOTAL; kinds 4, 5, 7, 8 and unknown kinds share the one NOOP
    * instance, which is stateless.
    */
   public static StatisticOperation createOperation(int kind) {
      switch(kind) {
      case 0:
         return new StatisticOperations.MaxOperation(kind);
      case 1:
         return new StatisticOperations.MinOperation(kind);
      case 2:
         return new StatisticOperations.SumOperation(kind);
      case 3:
         return new StatisticOperations.CountOperation(kind);
      case 4:
      case 5:
      case 7:
      case 8:
      default:
         return NOOP_OPERATION;
      case 6:
         return new StatisticOperations.AverageOperation(kind);
      case 9:
         return new StatisticOperations.InstantOperation(kind);
      }
   }

   /**
    * Unlike createOperation, the kind here is only the slot to read, so the name alone picks the
    * operation; null or an unknown name yields the NOOP instance.
    */
   public static StatisticOperation parseOperation(int kind, String name) {
      if (name == null) {
         return NOOP_OPERATION;
      } else if (name.equals("TOTAL")) {
         return new StatisticOperations.SumOperation(kind);
      } else if (name.equals("MIN")) {
         return new StatisticOperations.MinOperation(kind);
      } else if (name.equals("MAX")) {
         return new StatisticOperations.MaxOperation(kind);
      } else if (name.equals("COUNT")) {
         return new StatisticOperations.CountOperation(kind);
      } else if (name.equals("AVERAGE")) {
         return new StatisticOperations.AverageOperation(kind);
      } else {
         return name.equals("INSTANT") ? new StatisticOperations.InstantOperation(kind) : NOOP_OPERATION;
      }
   }

   public static class NOPOperation implements StatisticOperation {
      /**
       * Every NOOP result is this same Long zero.
       */
      private final Long value = new Long(0L);

      public boolean isEmpty() {
         return false;
      }

      public void accumulate(StatisticRecord record) {
      }

      public Number getValue() {
         return this.value;
      }
   }

   public static class SumOperation implements StatisticOperation {
      private long sum = 0L;
      private int index;

      public SumOperation(int index) {
         this.index = index;
      }

      public boolean isEmpty() {
         return false;
      }

      public void accumulate(StatisticRecord record) {
         // Slot values are truncated to long before adding.
         this.sum += record.getValue(this.index).longValue();
      }

      public Number getValue() {
         return new Long(this.sum);
      }
   }

   public static class MaxOperation implements StatisticOperation {
      /**
       * Starting at 0 means the result is never below 0; for records holding -5 and -3 it stays 0.
       */
      private long max = 0L;
      private int index;

      public MaxOperation(int index) {
         this.index = index;
      }

      public boolean isEmpty() {
         return false;
      }

      public void accumulate(StatisticRecord record) {
         long value = record.getValue(this.index).longValue();
         this.max = value > this.max ? value : this.max;
      }

      public Number getValue() {
         return new Long(this.max);
      }
   }

   public static class MinOperation implements StatisticOperation {
      private long min = 0L;
      /**
       * Lets the first record set the minimum, so a record holding -5 is kept rather than compared
       * with the starting 0; with no records the result is 0.
       */
      private boolean hasValue = false;
      private int index;

      public MinOperation(int index) {
         this.index = index;
      }

      public boolean isEmpty() {
         return false;
      }

      public void accumulate(StatisticRecord record) {
         long value = record.getValue(this.index).longValue();
         this.min = !this.hasValue || value < this.min ? value : this.min;
         this.hasValue = true;
      }

      public Number getValue() {
         return new Long(this.min);
      }
   }

   public static class CountOperation implements StatisticOperation {
      private long count = 0L;
      private int index;

      public CountOperation(int index) {
         this.index = index;
      }

      public boolean isEmpty() {
         return false;
      }

      public void accumulate(StatisticRecord record) {
         // Adds the slot's value rather than one per record, so records with counts 3 and 4 give
         // 7.
         this.count += record.getValue(this.index).longValue();
      }

      public Number getValue() {
         return new Long(this.count);
      }
   }

   public static class InstantOperation implements StatisticOperation {
      private long instantValue = 0L;
      private long lastTime = 0L;
      private int index;

      public InstantOperation(int index) {
         this.index = index;
      }

      public boolean isEmpty() {
         return false;
      }

      // keeps the value of the record with the latest instant time
      public void accumulate(StatisticRecord record) {
         long instantTime = record.getValue(4).longValue();
         // Strictly greater, so on a tie the earlier record is kept; since lastTime starts at 0,
         // records with time 0 or below are never taken.
         if (instantTime > this.lastTime) {
            this.instantValue = record.getValue(this.index).longValue();
            this.lastTime = instantTime;
         }

      }

      public Number getValue() {
         return new Long(this.instantValue);
      }
   }

   public static class AverageOperation implements StatisticOperation {
      private long sum = 0L;
      private long count = 0L;
      private int index;

      public AverageOperation(int index) {
         this.index = index;
      }

      public boolean isEmpty() {
         return false;
      }

      // for the average slot, sums and counts come from the records' own sum and count slots
      public void accumulate(StatisticRecord record) {
         if (this.index == 6) {
            // For example, records with sums 10 and 20 and counts 2 and 4 give 30 / 6 = 5.0.
            this.sum += record.getValue(2).longValue();
            this.count += record.getValue(3).longValue();
         } else {
            this.sum += record.getValue(this.index).longValue();
            // Other slots average per record: values 3 and 6 give 9 / 2 = 4.5.
            ++this.count;
         }

      }

      public Number getValue() {
         // No counted records, or counts summing to 0, give 0.0 instead of dividing by zero.
         if (this.count != 0L) {
            return new Double((double)this.sum / (double)this.count);
         } else {
            Double result = new Double(0.0);
            return result;
         }
      }
   }
}
