package net.rim.protocol.im.exception;

/**
 * Generic server exception.
 */
public class ServerException extends Exception
{
	/**
	 * Creates a new instance of ServerException
	 */
	public ServerException(String message)
	{
		super(message);
	}

	/**
	 * With no argument, the message is always "SERVER ERROR".
	 */
	public ServerException()
	{
		super("SERVER ERROR");
	}
}
