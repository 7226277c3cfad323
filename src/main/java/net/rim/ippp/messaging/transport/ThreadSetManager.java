/*
 * Builds one LayerThreadPair for each lower-layer link, using the same keys as the input table.
 * The pairs' reader threads are created in the constructor but only begin running when startAll is
 * called.
 */
package net.rim.ippp.messaging.transport;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.core.base.gme.messaging.transport.message.MessageCallback;
import net.rim.ippp.core.base.gme.messaging.transport.message.MessageConstants;
import net.rim.ippp.translation.ByteStream;

/**
 * DESCRIPTION Handles threads for each layer
 *
 */
public class ThreadSetManager implements MessageConstants
{
	public Hashtable sets;

	/**
	 * Constructor
	 *
	 */
	public ThreadSetManager(ThreadGroup group, MessageCallback actions, Hashtable lowers)
	{
		sets = new Hashtable();

		Enumeration keys = lowers.keys();
		while(keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			ByteStream pipe = (ByteStream) lowers.get(key);

			LayerThreadPair pair = new LayerThreadPair(group, actions, pipe);
			sets.put(key, pair);
		}
	}

	/**
	 * Starts all the threads in all the sets
	 *
	 */
	public void startAll()
	{
		// Each pair starts its frame reader and then its notification reader. A second call to
		// startAll would make Thread.start throw IllegalThreadStateException.
		Enumeration setEnum = sets.elements();
		while(setEnum.hasMoreElements())
		{
			LayerThreadPair pair = (LayerThreadPair) setEnum.nextElement();
			pair.start();
		}
	}
}
