/*
 * A thread that keeps reading objects from one higher-layer ChannelFactory queue and passes each
 * to a MessageCallback's onMessage. A GmePacket is logged, then rebuilt as an AckMessage or
 * DataMessage. Any other object is cast to GmeDatagram and passed on unchanged. An interrupted
 * read ends the loop. Other errors are logged, and the next object is read.
 */
package net.rim.ippp.messaging.transport;

import java.io.InterruptedIOException;

import net.rim.ippp.messaging.packet.GmePacket;
import net.rim.ippp.core.base.gme.messaging.transport.message.AckMessage;
import net.rim.ippp.core.base.gme.messaging.transport.message.DataMessage;
import net.rim.ippp.server.core.messaging.packet.transport.message.GmeDatagram;
import net.rim.ippp.core.base.gme.messaging.transport.message.MessageCallback;
import net.rim.ippp.server.core.messaging.packet.transport.logging.GmeLogger;
import net.rim.ippp.translation.ChannelFactory;

/**
 * DESCRIPTION Reads messages coming from a higher layer and hands them to the message handler
 *
 */
public class HigherLayerSender extends Thread
{
	/**
	 * The callback generator handler
	 */
	public MessageCallback handler;

	/**
	 * The source to read from
	 */
	public ChannelFactory queue;

	/**
	 * Default constructor.
	 */
	public HigherLayerSender()
	{
	}

	/**
	 * Non-default constructor
	 */
	public HigherLayerSender(ThreadGroup group, MessageCallback handler, ChannelFactory queue)
	{
		super(group, "GME::IncomingMessagesFromHigherLayer" + queue.getName());
		this.handler = handler;
		this.queue = queue;
	}

	/**
	 * Converts a packet to a datagram and hands it to the handler
	 *
	 */
	public void translateAndSend(GmePacket packet) throws Throwable
	{
		GmeDatagram dgm = null;
		// A packet with no iv becomes an AckMessage with no body. Otherwise the iv bytes become
		// the DataMessage body, and isHandled decides whether an ack is required.
		if (packet.getIv() == null)
		{
			dgm = new AckMessage();
		}
		else
		{
			dgm = new DataMessage();
			((DataMessage)dgm).setData(packet.getIv());
			((DataMessage)dgm).setAckRequired(packet.isHandled());
		}

		dgm.setResponder(handler);
		dgm.setDestination(packet.getAddress());
		dgm.setFlagged(packet.isEncrypted());
		dgm.setTransactionId(packet.getSequence());
		dgm.setContentId(packet.getKey());
		// The compressed flag becomes ackRequested, which makes GmeMessageHandler.onMessage queue
		// the datagram instead of routing it at once. The packet's ttl, 8 unless set, becomes the
		// retry count.
		dgm.setAckRequested(packet.isCompressed());
		dgm.setUrgent(packet.isFlagged());
		dgm.setLabel(packet.getName());
		dgm.setRetryCount(packet.getTtl());

		handler.onMessage(dgm);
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
				Object oRead = queue.read();
				if(oRead instanceof GmePacket)
				{
					GmePacket packet = (GmePacket)oRead;

					GmeLogger.logReceivedFromHigherLayer(packet.getPayload(),packet.getAddress(),packet.getSequence(),packet.getKey(),packet.isEncrypted(),packet.getIv()==null?0:packet.getIv().length);
					translateAndSend(packet);
				}
				else
				{
					// A read object of any other type throws ClassCastException here, and the
					// Throwable branch logs it before reading again.
					GmeDatagram datagram = (GmeDatagram)oRead;
					handler.onMessage(datagram);
				}
			}
			catch (InterruptedIOException iio)
			{
				// Setting the interrupt flag again makes the while test fail, which ends the
				// thread.
				this.interrupt();
			}
			catch (InterruptedException ie)
			{
				this.interrupt();
			}
			catch (Throwable e)
			{
				GmeLogger.logError("IncomingMessagesFromHigherLayer","run", e);
			}
		}
	}
}
