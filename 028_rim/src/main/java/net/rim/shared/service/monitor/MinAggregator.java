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
        minimum = newval >= minimum ? minimum : newval;
    }

    @Override
    public Number getValue() {
        return new Long(minimum);
    }

    private long minimum;
    private int fieldIndex;
}
