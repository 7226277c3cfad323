/*
 * Adds result listeners to a standard future, either with no timeout or with one given as a count
 * and unit or as a time span.
 */
package net.rim.utility.executor;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public interface ListenableFuture extends Future {

    public abstract void addListener(ResultHolder resultHolder);

    public abstract void addTimedListener(ResultHolder resultHolder, long timeout, TimeUnit units);

    public abstract void addListenerWithTimeout(ResultHolder resultHolder, TimeSpan timeout);

}
