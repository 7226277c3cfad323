package net.rim.ippp.messaging.transport;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.core.base.gme.messaging.transport.message.MessageCallback;
import net.rim.ippp.core.base.gme.messaging.transport.message.MessageConstants;
import net.rim.ippp.translation.ByteStream;

/**
 * DESCRIPTION Handles the threads reading messages from the higher layers
 *
 *
 */
public class HigherLayerThreadSet implements MessageConstants
{
	/**
	 * A table of top level hashed by key
	 */
	public Hashtable threads;

	/**
	 * Constructor
	 *
	 */
	public HigherLayerThreadSet(ThreadGroup group, MessageCallback actions, Hashtable uppers)
	{
		threads = new Hashtable();

		Enumeration keys = uppers.keys();
		while(keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			ByteStream link = (ByteStream) uppers.get(key);

			// One reader thread per upper link, all feeding the same callback and keyed like the
			// upper-layer table.
			HigherLayerSender upperSender = new HigherLayerSender(group, actions, link.getQueue());
			threads.put(key, upperSender);
		}
	}

	/**
	 * Starts all the internal threads
	 *
	 */
	public void startAll()
	{
		// Threads are built in the constructor but run only from here. A second call throws
		// IllegalThreadStateException.
		Enumeration senders = threads.elements();
		while(senders.hasMoreElements())
		{
			Thread sender = (Thread) senders.nextElement();
			sender.start();
		}
	}
}
