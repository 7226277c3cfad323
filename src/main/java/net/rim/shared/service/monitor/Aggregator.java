/*
 * Contract for folding StatisticRecord values into one Number result.
 */
package net.rim.shared.service.monitor;

public interface Aggregator {

    public abstract boolean isDiscrete();

    public abstract void accumulate(StatisticRecord record);

    public abstract Number getValue();
}
