package net.rim.protocol.im.threads;

import java.io.IOException;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.device.im.packet.ImPacket;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.IMProtocol;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Packets to be sent out are sent using this class.
 */
public class PacketSender {

	/** Data Output stream to write the packets */
	private ServiceToServiceFilterOutputStream packetStream;

	/** PaneLogAttribute used to log information */
	private PaneLogAttribute logAttribute;

	/** Reference to the IMProtocol */
	private IMProtocol imProtocol;

	/**
	 * Constructs a PacketSender.
	 */
	public PacketSender() {
		initialize();
	}

	/**
	 * Initializes the attributes.
	 */
	private void initialize() {

		imProtocol = IMLayerSettings.getProtocol();
		// One output stream is created per sender and used for every packet it sends.
		packetStream = ServiceToServiceFilterOutputStream.create(imProtocol,
		    "GME", 1);
		logAttribute = new PaneLogAttribute();
	}

	/**
	 * Sends a packet.
	 * 
	 * @param packet
	 *          The packet to send.
	 * 
	 * @throws IOException
	 *           if an I/O error occurs or the packet is too big.
	 */
	public synchronized void send(ImPacket packet) throws IOException {

		// A null packet is ignored without any error.
		if (packet == null) {
			return;
		}

		// The integrity check is appended before the size test, so any bytes it adds count toward
		// the limit.
		packet.appendIntegrityCheck();

		DataBuffer db = packet.getDataBuffer();
		// A packet without a data buffer skips the size test.
		if (db != null && db.getLength() > IMLayerSettings.packetSize) {
			throw new PacketTooBigException("PacketSize too big: " + db.getLength());
		}

		// An oversized packet is never written, and neither it nor a failed write is logged as
		// sent.
		packetStream.writePacket(packet);

		// The single log attribute is reused and reset after each send. This relies on send being
		// synchronized.
		logAttribute.appendPair(LogTags.EVENT, LogTags.SENDING);
		packet.appendLogAttributes(logAttribute);
		Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
		logAttribute.reset();
	}
}
