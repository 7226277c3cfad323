package net.rim.ippp.messaging.transport;

import net.rim.ippp.core.base.gme.messaging.transport.message.MessageCallback;
import net.rim.ippp.core.base.gme.messaging.transport.message.MessageConstants;
import net.rim.ippp.translation.ByteStream;

/**
 * DESCRIPTION Handles the threads reading messages and notifications from a lower layer
 *
 *
 */
public class LayerThreadPair implements MessageConstants
{
	/**
	 * The sender to send packets from this layer to the above
	 */
	public LowerLayerSender upperSender;

	/**
	 * The reciever for notification that filter up the stack
	 */
	public LowerNotificationReader notificationReader;

	/**
	 * Constructor
	 *
	 */
	public LayerThreadPair(ThreadGroup group, MessageCallback actions, ByteStream lower)
	{
		upperSender			= new LowerLayerSender(group, actions, lower.getQueue());
		// Data and status notifications are read on separate threads. The status queue comes from
		// the lower link's "DatagramStatus" channel.
		notificationReader	= new LowerNotificationReader(group, actions, lower.getChannel("DatagramStatus").getQueue());
	}

	/**
	 * Starts up the threads for this pair
	 *
	 */
	public void start()
	{
		// The constructor starts nothing. Call this once, since Thread.start throws on a second
		// call.
		upperSender.start();
		notificationReader.start();
	}
}
