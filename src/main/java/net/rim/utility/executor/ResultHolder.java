package net.rim.utility.executor;

/**
 * Represents a container for the result of an asynchronous operation.
 */
public interface ResultHolder {

	/**
	 * Sets this object's result value.
	 *
	 * @param value
	 *            the result value
	 */
	public void setValue(Object value);

	/**
	 * Sets this object's exception.
	 *
	 * @param exception
	 *            the exception
	 */
	public void setException(Throwable exception);

	/**
	 * Called when the result did not arrive in time.
	 *
	 * @param listener
	 *            the result that timed out
	 */
	public void onTimeout(TimedResult listener);
}
