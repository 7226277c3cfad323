package net.rim.utility.async;

import java.util.concurrent.TimeoutException;

/**
 * An extension of ResultHolder that cancels the future it is given
 * and reports a TimeoutException.
 *
 * @see net.rim.utility.async.ResultHolder
 */
public abstract class TimeoutResult implements ResultHolder {

    @Override
    public void attachListener(TimedFuture future) {
        // Cancels with interruption at once, then reports a new TimeoutException through
        // setException().
        future.cancel(true);
        setException(new TimeoutException());
    }
}
