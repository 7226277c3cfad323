package net.rim.utility.executor;

import java.util.concurrent.Callable;

/**
 * Used by ResultFuture when a default, no-arg constructor is called
 */
class UninitializedCallable implements Callable {

    @Override
    public Object call() throws Exception {
        // A default-constructed future that is run without a value set first completes with this
        // exception.
        throw new Exception("ResultFuture was not initialized as an async task");
    }

}
