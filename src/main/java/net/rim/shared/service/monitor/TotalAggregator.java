package net.rim.shared.service.monitor;

public class TotalAggregator implements Aggregator {
    @Override
    public boolean isDiscrete() {
        return false;
    }

    public TotalAggregator(int fieldIndex) {
        total = 0L;
        this.fieldIndex = fieldIndex;
    }

    @Override
    public void accumulate(StatisticRecord record) {
        // Sums the field as a long; longValue truncates a fractional value before it is added.
        total += record.getValue(fieldIndex).longValue();
    }

    @Override
    public Number getValue() {
        return new Long(total);
    }

    private long total;
    private int fieldIndex;
}
