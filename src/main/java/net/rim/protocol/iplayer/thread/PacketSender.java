package net.rim.protocol.iplayer.thread;

import java.io.IOException;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.protocol.iplayer.IPLayerProtocol;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.PushConnection;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Sends Packets from the queue to the client. This code needs to be
 * synchronized to prevent multiple threads from sending messages to the
 * clients.
 */
public class PacketSender {
	/** The output stream to the service */
	private ServiceToServiceFilterOutputStream _outputStream;

	private IPLayerProtocol _protocol;

	/**
	 * Stays -1 when load testing is off at construction.
	 */
	private int loadTestHandle = -1;

	/**
	 * Constructs the sender
	 */
	public PacketSender() {
		initialize();
	}

	/**
	 * Initializes the Packet sender
	 */
	private void initialize() {
		_protocol = IPLayerRegistry.getProtocol();
		_outputStream = ServiceToServiceFilterOutputStream.create(_protocol, "GME", 1);
		
		if(IPLayerRegistry.isLoadTestEnabled()) {
			loadTestHandle = LoadTestResults.register(IPLayerRegistry.getProtocol().getServiceId());
		}		
	}

	/**
	 * Logs the sent packet
	 * @param lp		the packet being sent
	 */
	private void logPacket(IPLayerPacket lp)  {
		
		PaneLogAttribute logAttr = new PaneLogAttribute(ResourceKeys.logPrefix);
		logAttr.appendPair(ResourceKeys.eventKey, ResourceKeys.sendingKey);
		lp.appendLogAttributes(logAttr);
		LogHelper.log(LogService.LEVEL_DEBUG, logAttr);
	}

	/**
	 * Sends a packet to the client.
	 * 
	 * @param packet
	 *            The packet to send
	 * @throws IOException
	 *             If there is an error sending the packet
	 */
	public void sendPacket(IPLayerPacket packet) throws IOException {
		// Only the write and the load-test count are serialized, so concurrent senders don't
		// interleave packets on the stream; logging and the delivery callback run outside the
		// lock.
		synchronized (this) {
			_outputStream.writePacket(packet);
			if(IPLayerRegistry.isLoadTestEnabled()) {
				LoadTestResults.inc(loadTestHandle);
			}
		}
		logPacket(packet);
		// The callback fires only when a connection is registered under the packet's connection id
		// as a string.
		PushConnection conn = (PushConnection) IPLayerRegistry.getConnection(String.valueOf(packet.getConnectionId()));
		if (conn != null) {
			conn.onPacketDelivered(packet);
		}
	}
}
