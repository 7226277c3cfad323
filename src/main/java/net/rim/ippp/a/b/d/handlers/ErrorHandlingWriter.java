/*
 * Parses a QueuePacket's payload as a Message2 and forwards a RawFrame carrying its destination,
 * sender and transaction id. Only a DataMessage also carries the payload bytes, and packets that
 * fail to parse are never forwarded.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.messaging.packet.RawFrame;
import net.rim.ippp.core.base.gme.messaging.transport.message.DataMessage;
import net.rim.protocol.gme.implementation.message.GmeException;
import net.rim.ippp.core.base.gme.messaging.transport.message.Message2;
import net.rim.ippp.internal.core.connector.queue.packet.QueuePacket;

public class ErrorHandlingWriter extends GmeLayer {
	public ErrorHandlingWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
		QueuePacket bb = (QueuePacket) o;

		try {
			// A GmeException here skips the RawFrame and the forward entirely.
			Message2 msg = Message2.parse(bb.getPayload(), null);
			RawFrame rf = new RawFrame();

			rf.setDestination(msg.getDestination());
			rf.setDeviceId(msg.getSender());
			rf.setId(msg.getTransactionId());

			if (msg instanceof DataMessage) {
				// The original unparsed payload is attached, not a re-encoding of msg.
				rf.setPayload(bb.getPayload());
			}

			this.getNext().write(rf);
		} catch (GmeException ne) {
			// messages that cannot be parsed are dropped
		}
	}
}
