package net.rim.ippp.core.base.gme.messaging.transport.message;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * ACK message; compared by transaction id only.
 */
public class AckMessage extends Message2
{

	/**
	 * Reading the body of the message.
	 * Empty body
	 * 
	 * @param dataInputStream
	 *            input stream
	 * @exception IOException
	 *                on I/O error
	 * @exception AuthenticationException2
	 */
	@Override
	public void readBody(DataInputStream dataInputStream) throws IOException, AuthenticationException2 {
		
	}

	/**
	 * empty body
	 */
	@Override
	public void process() throws Throwable
	{
	}

	/**
	 * Overriding of the equals() to compare the TransactionId only.
	 * 
	 * @param o
	 *            object
	 * @return object comparison
	 */
	@Override
	public boolean equals(Object o)
	{
		// Equality uses the transaction id alone. This lets PacketQueue.enqueue remove a queued
		// message by passing an ACK with the same id, whatever type that message is.
		if (o instanceof Message2)
		{
			Message2 msg = (Message2) o;
			if (this.getTransactionId() == msg.getTransactionId())
			{
				return true;
			}
		}
		return false;
	}

}
