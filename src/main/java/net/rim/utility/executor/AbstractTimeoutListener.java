/*
 * Timeout handler for a result holder: it cancels the timed result, passing true, then records a
 * new TimeoutException through setException.
 */
package net.rim.utility.executor;

import java.util.concurrent.TimeoutException;

public abstract class AbstractTimeoutListener implements ResultHolder {

    @Override
    public void onTimeout(TimedResult cancellable) {
        cancellable.cancel(true);
        setException(new TimeoutException());
    }
}
