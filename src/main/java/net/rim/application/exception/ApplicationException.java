/*
 * Checked exception for application failures, built from a message with or without a cause.
 */
package net.rim.application.exception;

public class ApplicationException extends Exception
{
	public ApplicationException(String message)
	{
		super(message);
	}

	public ApplicationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
