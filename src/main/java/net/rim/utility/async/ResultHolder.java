package net.rim.utility.async;

/**
 * Callback that receives the result of an asynchronous job: either a value or an exception.
 *
 */
public interface ResultHolder {

    /**
     * Provides the result value to the recipient.
     */
    void setValue(Object value);

    /**
     * Provides an exception as the result to the recipient.
     */
    void setException(Throwable exception);

    /**
     * Provides the future of the work that is producing a value.
     * The recipient may cancel the work or check whether it has completed or been cancelled.
     */
    void attachListener(TimedFuture future);
}
