/*
 * Defines a cloneable record of numeric slots, indexed 0 to 9 by the SLOT constants, that can be
 * read, written, copied, merged or filled with one value.
 */
package net.rim.ippp.monitor;

public interface StatisticRecord extends Cloneable {
   int SLOT_MAX = 0;
   int SLOT_MIN = 1;
   int SLOT_SUM = 2;
   int SLOT_COUNT = 3;
   int SLOT_INSTANT_TIME = 4;
   int SLOT_AUX = 5;
   int SLOT_AVERAGE_COUNT = 6;
   int SLOT_RESERVED = 7;
   int SLOT_SPARE = 8;
   int SLOT_INSTANT = 9;

   Number getValue(int slot);

   void setValue(int slot, Number value);

   void copyFrom(StatisticRecord record);

   void mergeFrom(StatisticRecord record);

   void fill(Number value);
}
