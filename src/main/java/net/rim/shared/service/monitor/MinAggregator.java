/*
 * Keeps the smallest value of one record field across the accumulated records, and getValue
 * returns 0 until the first record arrives.
 */
package net.rim.shared.service.monitor;

public class MinAggregator implements Aggregator {
    @Override
    public boolean isDiscrete() {
        return false;
    }

    public MinAggregator(int fieldIndex) {
        minimum = 0L;
        this.fieldIndex = fieldIndex;
    }

    @Override
    public void accumulate(StatisticRecord record) {
        long newval = record.getValue(fieldIndex).longValue();
        // Fields are compared as longs, so fractional values are truncated before the comparison.
        minimum = hasValue && newval >= minimum ? minimum : newval;
        hasValue = true;
    }

    @Override
    public Number getValue() {
        return new Long(minimum);
    }

    private long minimum;
    /**
     * False until the first record, so that record replaces the initial 0 even when it is larger:
     * a first value of 5 gives a minimum of 5, not 0.
     */
    private boolean hasValue;
    private int fieldIndex;
}
