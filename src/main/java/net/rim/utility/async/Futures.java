package net.rim.utility.async;

public class Futures {
	/**
	 * Create a future which can later be fulfilled with
	 * either a listener or setValue, or setException
	 * 
	 * @return deferred TimedFuture for later completion
	 */
	public static TimedFuture create() {
		return new ListenableFutureTask();
	}
	
	/**
	 * Return a future that is already completed with an exception
	 * 
	 * @param message to encapsulate in a deferred exception
	 * @return future with already completed exception
	 */
	public static TimedFuture failureMessage(final String message) {
		final TimedFuture result = create();
		result.setException(new Exception(message));
		return result;
	}
	
	/**
	 * Return a future that is already completed with this exception
	 * 
	 * @param e Throwable to put in a future
	 * @return future with already completed exception
	 */
	public static TimedFuture failure(final Throwable e) {
		final TimedFuture result = create();
		result.setException(e);
		return result;
	}
	
	/**
	 * Return a future that is already completed with this value
	 * 
	 * @param value to put in a future
	 * @return future with already completed value
	 */
	public static TimedFuture success(final Object value) {
		final TimedFuture result = create();
		result.setValue(value);
		return result;
	}
}
