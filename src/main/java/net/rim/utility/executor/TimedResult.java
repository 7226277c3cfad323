package net.rim.utility.executor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Sets a result and allows user to add listeners, optionally with timeouts.
 */
public interface TimedResult extends Runnable, ListenableFuture, ResultHolder {

    /**
     * Retrieves the result with a timeout period.
     *
     * @param timeout
     * @return the result
     */
    Object getWithTimeout(TimeSpan timeout) throws InterruptedException, ExecutionException, TimeoutException;


}
