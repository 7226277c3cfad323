package net.rim.ippp.messaging.transport;

import java.io.InterruptedIOException;

import net.rim.ippp.core.base.gme.messaging.transport.message.MessageCallback;
import net.rim.ippp.server.core.messaging.packet.transport.logging.GmeLogger;
import net.rim.ippp.translation.DataReader;

/**
 * DESCRIPTION Reads notifications from a layer and feeds them up
 *
 */
public class LowerNotificationReader extends Thread
{
	/**
	 * The target handler for translating
	 */
	public MessageCallback target;

	/**
	 * The notification source of data
	 */
	public DataReader source;

	/**
	 * @param group
	 */
	public LowerNotificationReader(ThreadGroup group, MessageCallback target, DataReader source)
	{
		super(group, "GME::IncomingMessagesFromHigherLayer");
		this.target = target;
		this.source = source;
	}

	/**
	 * Inherited from Thread
	 */
	@Override
	public void run()
	{
		while (!this.isInterrupted())
		{
			try
			{
				// Each notification is a transaction id followed by a status
				Object oTid = source.read();
				// Each notification is read as two objects. A cast failure is logged, and reading
				// resumes with a new pair.
				Object oStatus = source.read();

				target.passNotificationUp(((Byte) oStatus).byteValue(), ((Integer) oTid).intValue());
			}
			catch (InterruptedIOException iio)
			{
				// Sets the interrupt flag again so the loop condition ends the thread.
				this.interrupt();
			}
			catch (Throwable e)
			{
				GmeLogger.logError("IncomingNotificationsFromLowerLayer","run", e);
			}
		}
	}
}
