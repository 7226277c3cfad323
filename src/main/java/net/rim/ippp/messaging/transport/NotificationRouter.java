package net.rim.ippp.messaging.transport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.ippp.messaging.packet.GmePacket;
import net.rim.ippp.core.base.gme.messaging.transport.message.MessageConstants;
import net.rim.ippp.server.core.messaging.packet.transport.logging.GmeLogger;
import net.rim.ippp.translation.ByteStream;
import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.translation.OutboundQueue;

/**
 * DESCRIPTION Abstracts the work of reaching up to the upper layers
 *
 */
public class NotificationRouter implements MessageConstants
{
	/**
	 * A hashtable of the receiving handler at each layer
	 */
	public Hashtable keyHandlers;

	/**
	 * A hashtable of the notification receiving handler at each layer
	 */
	public Hashtable statusHandlers;

	/**
	 * Configuration information
	 */
	public Properties config;

	/**
	 * @param ups the links to the upper layers, by key
	 * @param config configuration information
	 */
	public NotificationRouter(Hashtable ups, Properties config)
	{
		keyHandlers = new Hashtable();
		statusHandlers = new Hashtable();

		this.config 	= config;

		Enumeration keys = ups.keys();
		while(keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			// Each upper link must be a ByteStream with a "DatagramStatus" channel. Both tables
			// use the same key as the upper-layer table.
			ByteStream link = (ByteStream) ups.get(key);

			GmeLayer sender = link.getLayer();
			keyHandlers.put(key, sender);
			// sendNotification later casts this status layer to OutboundQueue.
			statusHandlers.put(key, link.getChannel("DatagramStatus").getLayer());
		}
	}

	/**
	 * Sends a notification message because the status changed
	 *
	 * @param	type	: the numeric identifier for message sent / received
	 * @param	name	: the name of the 'upper' layer to which the notification should be sent
	 * @param	tid		: the matching transaction id
	 */
	public synchronized void sendNotification(byte type, byte[] name, int tid)
	{
		// synchronized keeps each tid/status pair adjacent when several threads notify through
		// this router.
		try
		{
			// Uses the platform default charset to build the lookup key.
			String key = new String(name);

			// use the status handler of the named layer, otherwise fall back to the SRPH
			OutboundQueue snd = (OutboundQueue) statusHandlers.get(key);
			if(snd == null)
			{
				snd = (OutboundQueue) statusHandlers.get("SRPH");
			}

			// If neither the named layer nor SRPH is present, the notification is only logged.
			if(snd != null)
			{
				// Order matters: readers of a status queue take the transaction id first and then
				// the status byte, as LowerNotificationReader does.
				snd.enqueue(new Integer(tid));
				snd.enqueue(new Byte(type));
			}

			// type is a signed byte, so a value of 0x85 looks up GME.NOTIFICATION.-123.
			String classname = config.getProperty("GME.NOTIFICATION." + type);
			if(classname != null){
				GmeLogger.logNotification(classname, tid, name);
			}else{
				GmeLogger.logNotification(type, tid, name);
			}
		}
		catch (Throwable e)
		{
			GmeLogger.logError("OutputToHigherLayers", "sendNotification", e);
		}
	}

	/**
	 * Sends data up to the higher layers the packet
	 *
	 * @param	key		: Key that indicates which packet handler to send to.
	 * @param	packet	: the content received
	 */
	public void sendPacket(String key, GmePacket packet)
	{
		try
		{
			GmeLayer snd = (GmeLayer) keyHandlers.get(key);
			if(snd == null)
			{
				snd = (GmeLayer) keyHandlers.get("SRPH");
			}

			if(snd != null)
			{
				snd.process(packet);
			}
		}
		catch (Throwable e)
		{
			GmeLogger.logError("OutputToHigherLayers", "sendPacket", e);
		}

		// This runs even when delivery threw or no handler was found.
		GmeLogger.logSentUp(packet.getPayload(),packet.getAddress(),packet.getSignature(),packet.getSequence(),packet.getKey(),packet.isEncrypted(),packet.getIv()==null?0:packet.getIv().length);
	}
}
