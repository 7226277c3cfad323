/*
 * Handles a STATUS_STATE_REQUEST packet. It reads the device id from element 1 and a tag from
 * element 2, then asks the session's dispatcher to remove that device's pending message. When
 * removePendingMessage returns false, a CreateCommand packet with the device id and integer 1 is
 * queued on the session's outbound queue; when it returns true, nothing is sent. A null packet is
 * logged and ignored, and any Throwable, such as a ClassCastException from an unexpected element
 * type, is logged at debug level.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.PacketManager;
import net.rim.protocol.srp.ProtocolConstants2;
import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.ByteArrayElement;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.protocol.srp.thread.StatusPacketsThread;
import net.rim.protocol.srp.status.Status;
import net.rim.shared.service.log.LogService;

/**
 * Handles the STATUS_STATE_REQUEST command.
 */
public class StatusStateRequestCommand extends Command2 {

	private static Command2 instance;

	/** {@inheritDoc} */
	public void process(SRPSession session) {

		SrpPacket statusStateRequestPacket = getPacket();
		try {
			if (statusStateRequestPacket == null) {
				SrpLogger.log(LogService.LEVEL_DEBUG, SrpLogger.getResource("PACKET_NULL"));
				return;
			}

			ByteArrayElement bae = (ByteArrayElement) statusStateRequestPacket.getElement(1);
			// The device id is decoded with the platform default charset and encoded back the same
			// way for the reply.
			String deviceId = new String(bae.getData());

			IntegerElement tag = (IntegerElement) statusStateRequestPacket.getElement(2);
			int intValue = tag.getIntValue().intValue();
			Status status = Status.forTag((byte) intValue);

			PacketManager dispatcher = session.getDispatcher();
			if ( false == dispatcher.removePendingMessage(deviceId) ) {
					SrpPacket ack = new SrpPacket();
					// The reply carries the session's version and the request's description.
					ack.setVersion(session.getVersion());
					ack.setCommand(CreateCommand.getInstance());
					ack.setDescription(statusStateRequestPacket.getDescription());

					// There are two elements to this packet: deviceId and tag
					ack.addElement(new ByteArrayElement(deviceId.getBytes()));
					ack.addElement(new IntegerElement(1));

					// put it into the session's outbound queue
					StatusPacketsThread outboundQueue = session.getOutboundQueue();
					outboundQueue.enqueue(ack);
			}
		}
		catch (Throwable t) {
			SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
		}
	}

	/** {@inheritDoc} */
	public String getName() {
		return "STATUS_STATE_REQUEST";
	}

	/** @return my instance */
	public static Command2 getInstance() {
		// Creates the shared instance on the first call and returns that same instance afterwards.
		if (instance == null) {
			instance = new StatusStateRequestCommand();
		}
		return instance;
	}

	/** {@inheritDoc} */
	public byte getTag() {
		return (byte) ProtocolConstants2.TAG_STATUS_STATE_REQUEST;
	}

	/** {@inheritDoc} */
	public boolean isValid() {
		return true;
	}

	/** {@inheritDoc} */
	public int getMode() {
		return 1;
	}

	/** {@inheritDoc} */
	public void readFromStream(InputStream in) {
	}
}
