/*
 * Sums the long value of one record field, chosen at construction, and returns the running sum as
 * a Long; with index 3, as AggregatorFactory passes for COUNT, it reads the count field.
 */
package net.rim.shared.service.monitor;

public class CountAggregator implements Aggregator {
    @Override
    public boolean isDiscrete() {
        return false;
    }

    public CountAggregator(int fieldIndex) {
        count = 0L;
        this.fieldIndex = fieldIndex;
    }

    @Override
    public void accumulate(StatisticRecord record) {
        count += record.getValue(fieldIndex).longValue();
    }

    @Override
    public Number getValue() {
        return new Long(count);
    }

    private long count;
    private int fieldIndex;
}
