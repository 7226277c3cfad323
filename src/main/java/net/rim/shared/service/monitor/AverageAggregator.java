package net.rim.shared.service.monitor;

/**
 * Reads the record field whose index equals the type code it was built with. Type 6 is the average
 * code and reads the record's total and count instead.
 */
public class AverageAggregator implements Aggregator {
    @Override
    public boolean isDiscrete() {
        return false;
    }

    public AverageAggregator(int fieldIndex) {
        total = 0L;
        count = 0L;
        this.fieldIndex = fieldIndex;
    }

    /**
     * For the average type the record already carries a total (field 2) and a
     * count (field 3); for any other field each record counts once.
     */
    @Override
    public void accumulate(StatisticRecord record) {
        // Example: records with totals 10 and 20 and counts 4 and 6 give 30 / 10 = 3.0.
        if (fieldIndex == 6) {
            total += record.getValue(2).longValue();
            count += record.getValue(3).longValue();
        } else {
            total += record.getValue(fieldIndex).longValue();
            count++;
        }
    }

    @Override
    public Number getValue() {
        // With no accumulated count, 0.0 is reported instead of dividing by zero.
        if (count != 0L) {
            return new Double((double) total / (double) count);
        } else {
            return new Double(0.0D);
        }
    }

    private long total;
    private long count;
    private int fieldIndex;
}
