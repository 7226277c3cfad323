/*
 * RepeatableFuture placeholder whose every setter, reschedule, restart and cancel does nothing.
 * Both copy methods return Cancellables.IMMEDIATE rather than this instance or a new one.
 */
package net.rim.utility.executor;

final class NullHandle implements RepeatableFuture {

    @Override
    public void reschedule() {
        // no-op
    }

    @Override
    public void cancel() {
        // no-op
    }

    @Override
    public RepeatableFuture copy() {
        return Cancellables.IMMEDIATE;
    }

    @Override
    public RepeatableFuture copyWithDelay() {
        return Cancellables.IMMEDIATE;
    }

    @Override
    public void setDelay(TimeSpan delay) {
        // do nothing
    }

    @Override
    public void setPeriod(TimeSpan period) {
        // do nothing
    }

    @Override
    public void setPeriodType(PeriodType periodType) {
        // do nothing
    }

    @Override
    public void setCount(int count) {
        // do nothing
    }

    @Override
    public void restart() {
        // do nothing
    }
}
