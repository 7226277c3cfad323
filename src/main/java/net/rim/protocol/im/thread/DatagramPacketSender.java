/*
 * Writes device-to-server packets onto a "GME" service-to-service output stream taken from the
 * shared IM protocol, then logs each one as a sending event. The stream and the log attribute are
 * created once, at construction. send is synchronized, so concurrent callers neither interleave
 * writes nor share the reused log attribute while it is being filled.
 */
package net.rim.protocol.im.thread;

import java.io.IOException;

import net.rim.device.apps.internal.qm.proxy.IMPacket;
import net.rim.protocol.im.IMProtocol;
import net.rim.protocol.im.IMSharedData;
import net.rim.protocol.im.logging.IMLogConstants;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 *  Sends device to server packets towards the Instant Messaging Communication Service
 */

public class DatagramPacketSender
{

	private ThreadGroup parentThreadGroup;
	private IMProtocol IMProtocol;
	private ServiceToServiceFilterOutputStream outs;

	/*
	 * Logging related stuff
	 */
	private PaneLogAttribute paneLogAttribute;

	public DatagramPacketSender() throws Throwable
	{

		initialize();
	}

	private void initialize() throws Throwable
	{

		IMProtocol = IMSharedData.getIMProtocol();

		outs =
				ServiceToServiceFilterOutputStream.create(IMProtocol, "GME", 1);

		// Logging
		paneLogAttribute = new PaneLogAttribute();
	}

	public synchronized void send(IMPacket packet) throws IOException
	{

		outs.writePacket(packet);

		// log packet
		paneLogAttribute.append(IMLogConstants.Attribute_EVENT, IMLogConstants.Value_Sending);
		packet.appendLogAttributes(paneLogAttribute);
		IMLogger.log(4, paneLogAttribute);
		// Reset so the next send starts logging from an empty attribute set.
		paneLogAttribute.reset();
	}
}
