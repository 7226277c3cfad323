/*
 * Takes the layer of a ByteStream link once at construction and, for each datagram, hands the
 * datagram to that layer, then logs the send with the length of the datagram's encoded form.
 */
package net.rim.ippp.messaging.transport;

import net.rim.ippp.server.core.messaging.packet.transport.message.GmeDatagram;
import net.rim.ippp.core.base.gme.messaging.transport.message.MessageConstants;
import net.rim.ippp.server.core.messaging.packet.transport.logging.GmeLogger;
import net.rim.ippp.translation.ByteStream;
import net.rim.ippp.translation.GmeLayer;

/**
 * DESCRIPTION Hands datagrams to a lower layer
 *
 */
public class DeliveryHandler implements MessageConstants {

	/** The handler. */
	public GmeLayer handler;

	/**
	 * Creates DeliveryHandler.
	 *
	 */
	public DeliveryHandler(ByteStream link) {

		handler = link.getLayer();
	}

	public void deliver(GmeDatagram dgm) throws Throwable {

		handler.process(dgm);

		// The datagram is encoded again only to measure it, after process returns, so an exception
		// from process skips this log entry.
		int packetDataLength = dgm.encode().length;

		GmeLogger.logSentDown(dgm.getDestination(), dgm.getTransactionId(), packetDataLength, dgm.getSource(), dgm.getVia());
	}
}
