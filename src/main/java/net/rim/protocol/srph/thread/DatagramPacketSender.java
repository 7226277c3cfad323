package net.rim.protocol.srph.thread;

import java.io.IOException;

import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.srph.SRPHprotocol;
import net.rim.protocol.srph.SRPHprotocolSharedData;
import net.rim.protocol.srph.logging.SRPHLogConstants;
import net.rim.protocol.srph.logging.SRPHLogger;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Single outbound path to the GME layer. Each call writes one GmeMessage and, when logging is on,
 * logs it.
 */
public class DatagramPacketSender
{
	// Parent threadgroup
	private ThreadGroup parentThreadGroup;

	// Uplink to the GME down link layer
	private ServiceToServiceFilterOutputStream outs;

	// Reference to the protocol
	private SRPHprotocol srphProtocol;

	private boolean packetsBeingProcessed;

	private PaneLogAttribute paneLogAttribute;
	
	public DatagramPacketSender() throws Throwable
	{
		initialize();
	}

	/**
	 * Initializes the necessary components
	 */
	private void initialize() throws Throwable
	{
		srphProtocol = SRPHprotocolSharedData.getProtocol();

		outs = ServiceToServiceFilterOutputStream
				.create(srphProtocol, "GME", 1);

		paneLogAttribute = new PaneLogAttribute();
	}

	/**
	 * This method appends the outgoing packet data to the log file
	 */
	private void log(GmeMessage message)
	{
		paneLogAttribute.append(SRPHLogConstants.Attribute_EVENT,
				SRPHLogConstants.Value_Sending);
		
		message.appendLogAttributes(paneLogAttribute);
		
    	// Log it
		SRPHLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
		
		// Reset so the reused attribute starts empty for the next message.
		paneLogAttribute.reset();
	}
	
	/**
	 * Sends a message through the uplink to the GME down link layer
	 * 
	 * @param message the message to send
	 */
	public synchronized void send(GmeMessage message) throws IOException
	{
		// Synchronized so one caller's write and log finish before another's start, and the shared
		// log attribute never holds two messages at once. If the write throws, nothing is logged.
		outs.writePacket(message);
		
		if (SRPHprotocolSharedData.isLoggingOn())
		{
			log(message);
		}
	}

}
