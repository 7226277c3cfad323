/*
 * Static helpers that each return a new ResultFuture. fromCallable and fromRunnable wrap work to
 * run later. failed, failedWithMessage and completedWith settle the future before returning it, so
 * callers receive an already finished result. failedWithMessage wraps the text in a plain
 * Exception.
 */
package net.rim.utility.executor;

import java.util.concurrent.Callable;

/**
 * Tool for managing futures.
 */
public class Futures {

    public static TimedResult newFuture() {
        return new ResultFuture();
    }

    public static TimedResult fromCallable(Callable task) {
        return new ResultFuture(task);
    }

    public static TimedResult fromRunnable(Runnable task, Object result) {
        return new ResultFuture(task, result);
    }

    public static TimedResult failedWithMessage(String message) {
        TimedResult future = newFuture();
        future.setException(new Exception(message));
        return future;
    }

    public static TimedResult failed(Throwable t) {
        TimedResult future = newFuture();
        future.setException(t);
        return future;
    }

    public static TimedResult completedWith(Object value) {
        TimedResult future = newFuture();
        future.setValue(value);
        return future;
    }
}
