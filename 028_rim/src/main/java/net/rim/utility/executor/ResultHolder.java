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
	 * Adds a listener.
	 *
	 * @param listener
	 *            the listener
	 */
	public void addListener(TimedResult listener);
}
