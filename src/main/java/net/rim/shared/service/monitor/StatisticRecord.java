/*
 * Defines a mutable record of one interval's statistic values, with its ten slots addressed by
 * integer index. Every implementation and caller must keep the same index layout.
 */
package net.rim.shared.service.monitor;

/**
 * A statistic's values over one interval, read and written by index: 0 max, 1 min, 2 sum,
 * 3 count, 4 start time, 5 end time, 6 average, 7 count rate, 8 sum rate, 9 last value.
 */
public interface StatisticRecord extends Cloneable {

    Number getValue(int index);

    void setValue(int index, Number value);

    /**
     * Combines another record of the same statistic into this one.
     */
    void merge(StatisticRecord record);

    /**
     * Adds another record's values to this one, summing the last values.
     */
    void accumulate(StatisticRecord record);

    /**
     * Counts one sample of the statistic.
     */
    void addSample(Number value);
}
