/*
 * Single-method handle that schedule and submit return for cancelling work.
 */
package net.rim.utility.executor;

public interface Cancellable {

    void cancel();

}
