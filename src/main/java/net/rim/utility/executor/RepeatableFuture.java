package net.rim.utility.executor;

/**
 * A future that can run multiple times within its scheduling period
 */
public interface RepeatableFuture extends ChainableFuture {

    /**
     * These overrides narrow the return type, so copies of a repeatable future stay repeatable.
     */
    public abstract RepeatableFuture copy();

    public abstract RepeatableFuture copyWithDelay();

    public abstract void setPeriod(TimeSpan period);

    public abstract void setPeriodType(PeriodType type);

    public abstract void setCount(int count);

    public abstract void restart();

}
